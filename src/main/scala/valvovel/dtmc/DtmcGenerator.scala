package valvovel.dtmc

import valvovel.syntaxtree.Types.{Assignment, StateVector, Valuation}
import valvovel.syntaxtree.{Property, Types}

object DtmcGenerator {
  type RawDtmc = (collection.mutable.HashMap[String, State], collection.mutable.HashMap[String, Int], Set[String], Set[String])
}
class DtmcGenerator(mod : valvovel.SystemModule,
                    initList : List[StateVector],
                    property : Option[Property]){
  // Needed because dimension is taken from the first initial vector.
  assert(initList.nonEmpty)
  val debuginfo = false
  val states = collection.mutable.HashMap[String, State]()
  val targetStates : collection.mutable.Set[String] = collection.mutable.Set()
  // mapping of state to index, necessary to get the matrix
  val stateIDs = collection.mutable.HashMap[String, Int]()

  val dimension = initList.head.size
  val initialstates = initList.toSet
  var targetstates : collection.mutable.Set[StateVector] = collection.mutable.Set[StateVector]()
  val varNames = mod.varList.map( p => p._1)
  val varToIndex : collection.mutable.Map[String, Int] = collection.mutable.Map.empty[String, Int] ++
    (varNames zip (0 until varNames.length))

  def generateDtmc(): DtmcGenerator.RawDtmc  = {
    println("Beginning DTMC generation...")
    val beginPreprocessing = System.currentTimeMillis()

    println(varNames.mkString(","))
    // The vector form of the commands; processElem evaluates the commands' updates directly.
    optComm = mod.commands.map(OptimizedCommand.fromCommand(varToIndex)(_))

    val endPreprocessing = System.currentTimeMillis()
    println("Preprocessing: " + (endPreprocessing- beginPreprocessing) + "ms")

    val beginGeneration = System.currentTimeMillis()
    /*** States are taken from the queue one by one, their behavior
          ("which state has which probability to be reached")
        is added to the global transition matrix and all new states
        get added to the queue.
      ***/

    // Begin by expanding the initial node
    println("Initlist: " + initList.size)
    println("Dimension: " + dimension + " / " + varToIndex.size)
    q ++= initList
    var stateCount = 1
    while(q.nonEmpty){
      val stateString = q.head.mkString(",")
      if (debuginfo) println("*" * 30 + " Processing state #" + stateCount + " (" + stateString + ")...")
      // IDs are handed out in dequeue order starting at 1, so the first initial state gets 1.
      // generateString and toMatrix subtract 1 to index rows and columns.
      stateIDs += (stateString -> stateCount)
      processElem(q.dequeue())
      stateCount += 1
    }
    val endGeneration = System.currentTimeMillis()
    println("State space construction complete.")
    println("States: " + states.size)
    println("Time used for actual generation: " + (endGeneration - beginGeneration) + "ms")

    val initStates = initialstates.map(is => is.mkString(","))
    (states, stateIDs, initStates, targetStates.toSet)
  }

  /* Creates a new state according to a command and an old unprimed state */
  private def updateState(valuationOldState : Valuation, updatesByVar : List[Assignment]) : StateVector = {
    val newarr: StateVector = Types.mkStateVector(dimension)

    // copy old values to new state vector
    for((k,v)<-valuationOldState)
      newarr(varToIndex(k)) = v

    val debuginfo = false

    // overwrite values which are new
    for((k,e)<-updatesByVar){
      // Every right-hand side is evaluated against the old valuation, so the assignments act
      // simultaneously. With x'=y and y'=x the two values swap.
      newarr(varToIndex(k)) = e.evalAsInt(valuationOldState)
    }
    // job done
    newarr
  }

  /* Add a new state to the explicit representation of the DTMC and if there is previously unknown
     behavior, also add these new states to the queue */
  private def processElem(e : StateVector) : Unit = {
    // valuation of the state being processed
    def valuationOldState: Valuation = varNames.map(v => (v, e(varToIndex(v)))).toMap

    var transitions: collection.mutable.Map[StateVector,Double] = collection.mutable.Map[StateVector, Double]()
    if (debuginfo) println(valuationOldState.mkString(","))
    // With no property, no state is ever marked as a target.
    if(property.map(p => p.isTargetState(valuationOldState)).getOrElse(false)) {
      if (debuginfo) println("Is target state")
      targetStates += e.mkString(",")
    }
    val doOptimize = true
    // find all commands whose guard evaluates to true; the updates are evaluated on the state, as
    // the vectors of OptimizedCommand are exact only for affine updates (not for min, max, ...)
    for(c <- mod.commands if c.evalGuard(valuationOldState)){
      for(s <- c.updates.update.map(u => (updateState(valuationOldState, u._2), u._1.evalAsDouble))){
        /* if there is already a transition for a command,
           add it up
         */
        // Arrays compare by reference, so a successor reached before is found by its values.
        val known = transitions.keys.find(k => k.sameElements(s._1))
        if(known.isDefined)
          // When several commands reach the same successor, their weights are added into a single
          // transition.
          transitions.update(known.get, transitions(known.get) + s._2)
        else
          transitions += s
      }
    }
    if(transitions.isEmpty) {
      if (debuginfo) println("Adding selfloop")
      // A state with no enabled command gets a self-loop with probability 1, so every row of the
      // matrix has outgoing mass.
      transitions += ((e, 1))
    } else {
      var d = 0.0
      val unscaledProb = transitions.map(p => p._2).foldLeft(0.0)((sum, current) => sum + current)
      assert(unscaledProb > 0)
      if (unscaledProb != 1)
        // The weights of all enabled commands are scaled to sum to 1. For example, two enabled
        // commands each giving one successor weight 1 make a sum of 2, so each successor gets 0.5.
        transitions = transitions.map(pair => (pair._1, pair._2 / unscaledProb))
    }
      // Add new state to state space
    val transitionsToSave = transitions.toList.map(x => (x._2, x._1.mkString(",") ))
    states += ((e.mkString(","), new State(e, transitionsToSave)))

    // Add states that were not seen so far to the queue
    for(state <- transitions.unzip._1){
      // Arrays compare by reference, so queued and stored states are matched by their comma-joined
      // string. This keeps a state from being queued or processed twice.
      val found = q.find( is => is.mkString(",") == state.mkString(","))
      // apparently contains only checks for _referentially_ equal elements!
      if(found.isEmpty && !states.keySet.contains(state.mkString(","))) {
        if (debuginfo) println("*" * 30 + " Will add " + state.mkString(","))
        q += state
      }
    }
  }

  /* global queue, to store unprocessed states */
  var q: collection.mutable.Queue[StateVector] = collection.mutable.Queue[StateVector]()

  var optComm : List[OptimizedCommand] = List()

  type PMatrix = Array[List[(Int, Double)]]

  def generateString(formatter:  (PMatrix, collection.mutable.Set[String]) => String ): String = {
    val transitionMatrix: PMatrix = new PMatrix(states.size)
    for ((s, state) <- states) {
        val rowId = stateIDs(s)
        val rowList = state.transitions.map(t => (stateIDs(t._2),t._1 ) )
        // Every state in states was given an ID when it was dequeued, so each row slot is filled.
        transitionMatrix.update(rowId -1, rowList)
    }
    formatter( transitionMatrix, targetStates)
  }
  def toMatrix(m : PMatrix, targets : collection.mutable.Set[String]) : String = {
    val res: StringBuilder = new StringBuilder("")
    println(m.length)
    for(row <- m) {
      val rowFilledWithZeros : Array[Double]  = new Array[Double](states.size)
      for(col <- row)
        rowFilledWithZeros(col._1 -1) = col._2
      res ++= rowFilledWithZeros.mkString(", ") +'\n'
    }
    res.toString
  }
  def toDtmcString(m: PMatrix, targets : collection.mutable.Set[String]) : String =  {
    val res: StringBuilder = new StringBuilder("")
    println(m.length)
    var transitionCount = 0
    targets.foreach( t => {
      // Target states are recorded only while being processed, so each one already has an ID.
      res ++= "TARGET " + stateIDs(t) + '\n'
    })
    var i = 1
    for (row <- m) {
      for (col <- row) {
        // i, to_i, w(i, to_i)
        res ++= i + " " + col._1 + " " + col._2 + "\n"
        transitionCount += 1
      }
      i += 1
    }

    "STATES " + m.length + '\n' + "TRANSITIONS " + transitionCount + '\n' + res.toString
  }
  def toXmlString(m: PMatrix, targets : collection.mutable.Set[String]) : String =  {
    // XmlParser creates the nodes from inp and vtx and only looks up the target and edge nodes, so
    // all states come first, then the targets, then the edges.
    val res: StringBuilder = new StringBuilder("<scc>\n")
    val initIDs = initialstates.map(is => stateIDs(is.mkString(",")))
    for (i <- 1 to m.length)
      res ++= (if (initIDs.contains(i)) "<inp>" + i + "</inp>\n" else "<vtx>" + i + "</vtx>\n")
    targets.foreach(t => res ++= "<target>" + stateIDs(t) + "</target>\n")
    var i = 1
    for (row <- m) {
      for (col <- row)
        res ++= "<edg src=\"" + i + "\" trg=\"" + col._1 + "\" prb=\"" + col._2 + "\"/>\n"
      i += 1
    }
    res.toString + "</scc>\n"
  }

}
