/*
 * Contract for case studies: a model text and an optional property.
 */
package valvovel.casestudies

abstract class CaseStudyGenerator {
  def model: String
  def property: Option[String]
}
