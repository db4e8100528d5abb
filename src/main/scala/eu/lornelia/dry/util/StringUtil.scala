package eu.lornelia.dry.util

object StringUtil {

  /**
   * Lower cases the first letter, so "PostDao" gives "postDao".
   */
  def decapitalize(s: String): String =
    if (s.isEmpty) s else s.substring(0, 1).toLowerCase + s.substring(1)

  /**
   * English plural: "post" gives "posts", "category" gives "categories", "address" gives
   * "addresses".
   */
  def plural(word: String): String =
    if (word.matches(".*[^aeiou]y")) word.dropRight(1) + "ies"
    else if (word.matches(".*(s|x|z|ch|sh)")) word + "es"
    else word + "s"

  /**
   * Puts the separator between the words of a camel case name, so "userSignIn" with "-" gives
   * "user-Sign-In" and "HTTPApi" gives "HTTP-Api".
   */
  def splitCamelCase(s: String, separator: String): String =
    s.replaceAll("(?<=[^\\p{Upper}])(?=\\p{Upper})|(?<=\\p{Upper})(?=\\p{Upper}\\p{Lower})", separator)
}
