/*
 * A plain message reported in place of an exception: ErrorReportImpl sends its text as one line.
 */
package ink.ptms.error_reporter

class TextException(val text: String) : Exception(text)
