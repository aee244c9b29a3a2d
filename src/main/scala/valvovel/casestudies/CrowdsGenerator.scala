/*
 * Builds the Crowds anonymity model as PRISM DTMC text from four parameters, with auxiliary
 * constructors filling in defaults. The constructor asserts check ranges on construction, before
 * model is ever called. model splices the parameters into a fixed template and generates, per
 * crowd member, one observe counter, one bad-member rule and one recordLast branch. property gives
 * the target on observe0.
 */
package valvovel.casestudies

/**
 * Case study: Crowds anonymity protocal.
 * Default values are N=2 and TotalRuns=2.
 */
class CrowdsGenerator(val crowdSize: Int, val totalRuns: Int, val forwardingProb: Double, val badProb: Double) extends CaseStudyGenerator {
  // Crowd size bounds lastSeen, sets how many counters, rules and branches are generated, and is
  // the divisor in 1/crowdSize.
  assert(crowdSize > 0)
  assert(totalRuns > 0)
  // Both probabilities must lie strictly between 0 and 1, so each complement written below is a
  // proper probability.
  assert(forwardingProb > 0 & forwardingProb < 1)
  assert(badProb > 0 & badProb < 1)

  /**
   * Defaults are PF 0.8 and badC 0.167, and the no-argument form also sets crowd size and runs to
   * 2.
   */
  def this(crowdSize: Int, totalRuns: Int) = this(crowdSize, totalRuns, 0.8, 0.167);
  def this() = this(2,2)

/**
 * Generates the Crowds model in the PRISM language.
 * @return Model in PRISM language.
 */
  def model = {
  // Each complement is written as 0. followed by an eight-digit, zero-padded integer. For PF 0.8,
  // 100000000 − 80000000 = 20000000, so notPF is 0.20000000. For badC 0.95 the value is 5000000,
  // which pads to 0.05000000. Inputs with more than eight decimals are rounded, so a pair may not
  // sum to exactly 1. recordLast lists crowdSize−1 branches ending in + and then a last branch
  // ending in ;. For crowdSize 2 this gives 1/2 to lastSeen 0 and 1/2 to lastSeen 1.
  s"""// CROWDS [Reiter,Rubin]
// Jane Placeholder, 2002

dtmc

// Probability of forwarding
const double    PF = ${forwardingProb};
const double notPF = 0.${"%08d".format((100000000 - (100000000 * forwardingProb)).round)};  // must be 1-PF

// Probability that a crowd member is bad
const double  badC = ${badProb};
const double goodC = 0.${"%08d".format((100000000 - (100000000 * badProb)).round)};  // must be 1-badC

const int TotalRuns = ${totalRuns}; // Total number of protocol runs to analyze
const int CrowdSize = ${crowdSize}; // CWDSIZ: actual number of good crowd members

// Process definitions
module crowds

	// Auxiliary variables
	launch:   bool init true;       // Start modeling?
	new:      bool init false;      // Initialize a new protocol instance?
	runCount: [0..TotalRuns] init TotalRuns;   // Counts protocol instances
	start:    bool init false;      // Start the protocol?
	run:      bool init false;      // Run the protocol?
	lastSeen: [0..CrowdSize] init CrowdSize;   // Last crowd member to touch msg
	good:     bool init false;      // Crowd member is good?
	bad:      bool init false;      //              ... bad?
	recordLast: bool init false;    // Record last seen crowd member?
	badObserve: bool init false;    // Bad members observes who sent msg?
	deliver:  bool init false;      // Deliver message to destination?
	done:     bool init false;      // Protocol instance finished?

	// Counters for attackers' observations
	// CWDMAX: 1 counter per each good crowd member
${(0 until crowdSize).map(i => s"observe$i:  [0..TotalRuns] init 0;").mkString("", "\n", "\n")}
	
	[] launch -> (new'=true) & (runCount'=TotalRuns) & (launch'=false);
	// Set up a new protocol instance
	[] new & runCount>0 -> (runCount'=runCount-1) & (new'=false) & (start'=true);
	
	// SENDER
	// Start the protocol
	[] start -> (lastSeen'=0) & (run'=true) & (deliver'=false) & (start'=false);
	
	// CROWD MEMBERS
	// Good or bad crowd member?
	[] !good & !bad & !deliver & run ->
	              goodC : (good'=true) & (recordLast'=true) & (run'=false) +
	               badC : (bad'=true)  & (badObserve'=true) & (run'=false);

	// GOOD MEMBERS
	// Forward with probability PF, else deliver
	[] good & !deliver & run -> PF : (good'=false) + notPF : (deliver'=true);
	// Record the last crowd member who touched the msg;
	// all good members may appear with equal probability
	//    Note: This is backward.  In the real protocol, each honest
	//          forwarder randomly chooses the next forwarder.
	//          Here, the identity of an honest forwarder is randomly
	//          chosen *after* it has forwarded the message.

    [] recordLast ->
${(0 until (crowdSize-1)).map(i => s"	        1/$crowdSize : (lastSeen'=${i}) & (recordLast'=false) & (run'=true) +").mkString("", "\n", "\n")}	        1/$crowdSize : (lastSeen'=${crowdSize - 1}) & (recordLast'=false) & (run'=true);
// BAD MEMBERS
	// Remember from whom the message was received and deliver
	// CWDMAX: 1 rule per each good crowd member
${(0 until crowdSize).map(i => s"[] lastSeen=${i} & badObserve & observe${i} < TotalRuns ->  (observe${i}' =observe${i} +1) & (deliver'=true) & (run'=true) & (badObserve'=false);").mkString("", "\n", "\n")}
	// RECIPIENT
	// Delivery to destination
	[] deliver & run -> (done'=true) & (deliver'=false) & (run'=false) & (good'=false) & (bad'=false);
	// Start a new instance
	[] done -> (new'=true) & (done'=false) & (run'=false) & (lastSeen'=CrowdSize);
	
endmodule"""
  }

  /**
   * observe0 is bounded by TotalRuns, so this target can only hold when totalRuns is at least 2.
   */
  def property = Some("observe0>1")
}
