/*
 * Pairs an integer valuation array with a list of (Double, String) transitions, with no behaviour
 * of its own.
 */
package valvovel.dtmc

class State(val valuation : Array[Int], val transitions : List[(Double, String)]) {

}
