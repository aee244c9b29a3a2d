/*
 * A leaf after expansion, holding the found module or a nested algebra for composition.
 */
package valvovel.syntaxtree

case class ExpandedAlgebraOperand(arg:Either[Module,Algebra]) extends Algebra
