/*
 * Data-free operator case, rendered as "|||" by AlgebraOperator.toString.
 */
package valvovel.syntaxtree

case class Async() extends AlgebraOperator
