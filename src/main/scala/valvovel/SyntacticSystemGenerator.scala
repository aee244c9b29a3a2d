package valvovel

import syntaxtree._
import syntaxtree.Types.Expansion

/***
  * This class contains methods to (syntactically) translate parsed PRISM code into a running model.
  * Look at the ``getSystem``-method for further information, what the class actually does.
  *
  * @param result the result of the parser
  */
class SyntacticSystemGenerator(result : List[Block]) {

  val debuginfo = false

  //Start parsing effort
  lazy val parseResult = new ParseResult(result)

  /** The formulas and constants, in the order they were expanded, kept for the property */
  var expansions: List[Expansion] = Nil

  /***
    * This method will use the given result from the parser to produce a running system module.
    * In order to do this, it will perform the following operations:
    *   1. Expand all formulas
    *   1. Rename all modules (also expand the name of the renamed module)
    *   1. Expand all constants
    *   1. Generate a default system module if no such module is present
    *   1. List all variables and check them for duplicate names
    *   1. Expand all commands
    *   1. Generate the system module
    *   1. If there is no init section, find the vars in the var lists and create the initial state
    * @return the system module, if all the operations succeeded. Otherwise the list of generated error messages
    */
  def getSystem() : Either[List[String], SystemModule] = {
    // Each call re-runs the whole pipeline on data already transformed by earlier calls.
    workWithParseResult()
    parseResult.getSystem()
  }

  override def toString() = parseResult.toString()

  private def workWithParseResult() = {
    // The order is required: the default system made in textualReplacements feeds
    // generateSystemModule, commands are expanded only after the variable check, and the initial
    // state is built last from the final variable list.
    parseResult << textualReplacements << getAndCheckVars << expandCommands << generateSystemModule <<
      collectInitializationIfApplicable //will produce initstate (if there is no init section)
  }

  private def textualReplacements(data : ParseResultData){
    println("Syntactic replacements (formula & const expansion)...")
    if(data.formulas.isEmpty) println("No formulas to expand.")
    else {
      println("Expanding formulas...")
      expandWithMap(data.formulas)
      println(this.toString)
    }

    val toBeRenamed = data.modules.filter(m => m.renaming != None)
    if(toBeRenamed.isEmpty) println("No modules to reanme.")
    else {
      println("Renaming components...")
      renameModules()
      println(this.toString)
    }

    if(data.constants.isEmpty) println("No constants to expand.")
    else {
      println("Expanding constants...")
      expandWithMap(data.constants)
      println(this.toString)
    }

    if(data.system == None){
      println("No system section --> Generating default process algebra.")
      generateDefaultAlgebra()
      println(data.system)
    }

    // Formulas and constants are already substituted, so later steps see empty maps.
    expansions = List(data.formulas, data.constants)
    data.formulas = Map[String, MathExpr]()
    data.constants = Map[String, MathExpr]()
  }

  private def getAndCheckVars(data: ParseResultData) {
    println(data.varList.size + " variables in the system:")
    data.varList.foreach(vari => println(vari._1 + " -- " + vari._2 + " to " + vari._3))

    if (data.varList.map(_._1).distinct.size != data.varList.size){
      data.propagateError("Found multiple variables of the same name")
    }
  }

  private def expandCommands(data: ParseResultData){
    // Commands see the global variables plus only their own module's variables.
    val varListForModule = (m : Module) => {
      (data.globalvars ++ m.vars).map(_.ident)
    }

    println("Expanding commands...")

    data.modules.foreach(
      m => m.commands.foreach(
        c => c expand varListForModule(m)
      )
    )
  }

  private def generateSystemModule(data : ParseResultData) = {
    println("Substituting models for model names...")

    val expandedAlg = data.system.map(system => system.alg.expand(data.modules))

    expandedAlg match {
      case None =>    data.propagateError("Couldn't expand algebra (no system set!)")
      case Some(alg) => {
        println("Generating system module by parallel composition...")
        data.systemModule = Some(alg.recursiveComposition)
      }
    }
  }

  private def collectInitializationIfApplicable(data : ParseResultData) = {
    def findVar(data : ParseResultData, ident : String) : Option[Variable] = {
      val globals = data.globalvars.find(_.ident == ident)
      val locals = data.modules.flatMap(_.vars).find(_.ident == ident)
      globals orElse locals
    }

    //find the variables and make up an initial state that can be executed...
    if (data.initsec == None) {
      // Entries follow varList order, so the state array's positions match that list.
      val stateList = for {
        elem <- data.varList
        found <- findVar(data, elem._1)
      } yield found.getInit.getOrElse(found.getLower)

      // The for-comprehension drops variables findVar cannot find, so one miss leaves stateList
      // shorter (3 variables, 1 unknown gives length 2). initstate is still set after the error.
      if(!(stateList.length >= data.varList.length)) data.propagateError("Couldn't find all variables!")
      data.initstate = Some(stateList.toArray)
    }

  }

  /**
   * generates the default system composition that is used if no system section was defined:
   * all modules as operands, synchronized on shared actions
   */
  private def generateDefaultAlgebra() = {

    // Nests to the right: modules a, b, c become a sync (b sync c). An empty list matches no case,
    // which the require below rules out.
    def recSync(list : List[Algebra]) : Algebra = list match {
      case head :: tail if tail != Nil => {
        new AlgebraBinOp(head, recSync(tail), new SyncShared())
      }
      case head :: tail => head;
    }

    var operands : List[Algebra] = List()

    parseResult.modifyData((data : ParseResultData) => {
      operands = data.modules.map((m : Module) => new AlgebraOperand(Left(m.name), Left(List())))
      // With no modules, require throws before operands.head could fail.
      require(!operands.isEmpty) //else there are no modules, which should pose a problem...

      data.system = Some(new System(
        operands.tail match {
          case Nil => operands.head
          case _ => recSync(operands)
        }
      ))
    })

  }

  private def expandWithMap(replaceMap : Map[String, MathExpr]) = {

    def dataExpansion(data: ParseResultData) {
      data.modules = data.modules.map(_.replaceWith(replaceMap).asModule)
      data.globalvars = data.globalvars.map(_.replaceWith(replaceMap).asVar)
      data.constants = data.constants.map(c => (c._1, c._2.replaceWith(replaceMap).asMathExpr))
      data.labels = data.labels.map(_.replaceWith(replaceMap).asLabel)
      data.initsec = data.initsec.map(_.replaceWith(replaceMap).asInstanceOf[InitSection])
    }

    parseResult << dataExpansion
  }

  private def renameModules() = {
    def renameModule(data: ParseResultData, m: Module): Module = {
      require(m.renaming != None) //only called for modules with a renaming

      val renamingInfo = m.renaming.get

      val nameOfOld = renamingInfo._1 // the name of the renamed module (which should exist)
    val pairsAsMap = renamingInfo._2.map(i => i._1 -> i._2) // the replacement pairs

    // The pairs are added after the module-name entry, so a pair with the same key overrides it.
    val replaceMap = Map(nameOfOld -> m.name) ++ pairsAsMap
      //include both fixed renamings and the replacement of former identifiers...

    val moduleToRename = data.modules.find(_.name == nameOfOld)

    // error throws, which aborts the whole pipeline instead of propagating a message.
    moduleToRename.map(_.replaceText(replaceMap).asModule).getOrElse(sys.error("Module for renaming couldn't be found"))
  }

    def renameAll(data: ParseResultData) {
      // Renaming sources are looked up in the module list as it was before this pass.
      data.modules = for (m <- data.modules) yield m.renaming match {
        case None => m
        case _ => renameModule(data, m)
      }
    }
    parseResult << renameAll
  }

}
