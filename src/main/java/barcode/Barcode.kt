package barcode

/**
 * A code the scanner read from a camera frame: its text as it reads.
 */
data class Barcode(val displayValue: String?)
