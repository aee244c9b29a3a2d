/*
 * An unexpanded leaf: a module name or nested algebra, plus either hidden actions or renaming
 * pairs.
 */
package valvovel.syntaxtree

case class AlgebraOperand(arg:Either[String,Algebra],modifier:Either[List[String],List[(String,String)]]) extends Algebra
