package nl.dalsatra.android.ecoscan.core.data.utils

/**
 * Util class for handling barcodes
 */
object BarcodeUtils {

    /**
     * Check if the barcode is indeed a Health Care barcode and not something else.
     *
     * @param barcode The barcode to validate
     *
     * @return Boolean if the barcode is a Health Care barcode
     */
    fun isHealthCareBarcode(barcode: String): Boolean {
        // Requiring more than 45 characters keeps substring(3, 16) below in range; it reads the 13
        // characters at indices 3 to 15.
        val trimmedBarcode = barcode.trim()

        // Validate if the barcode is of a certain length and contains the correct start code (01).
        return trimmedBarcode.length > 45
                && trimmedBarcode.startsWith("01")
                && isValidBarcode(trimmedBarcode.substring(3, 16))
    }

    /**
     * Validate a barcode to ensure that each digit from a barcode is indeed a number and meets the final length criteria
     * The length is an 8 or 13 characters long barcode.
     *
     * @param barcode The barcode to validate
     *
     * @return Boolean to know if the barcode is a valid barcode
     */
    fun isValidBarcode(barcode: String): Boolean {
        // Validate that the barcode only contains numbers
        return barcode matches Regex("[0-9]+")
                // Validate the final length of the barcode.
                && ((barcode.length == 8 || barcode.length == 13)
                // validate the final digit of the barcode with a checkSum.
                && (barcode.endsWith("${checkSum(barcode.substring(0, barcode.length - 1))}")))
    }

    // Calculates the check digit for the given digits (without the check digit itself).
    private fun checkSum(input: String): Int {
        val length = input.count()

        var even = 0
        var odd = 0

        for (index in 0 until length) {
            val digit = Character.getNumericValue(input[index])

            if ((index % 2) == 0) {
                even += digit
            } else {
                odd += digit
            }
        }

        // The rightmost input digit always gets weight 3: with an even length it sits at an odd
        // index, otherwise at an even one.
        if ((input.count() % 2) == 0) {
            odd *= 3
        } else {
            even *= 3
        }

        // Example 400638133393: even indices sum to 20 and odd to 23, tripled to 69; the total 89
        // % 10 = 9 gives check digit 10 - 9 = 1.
        val total = (odd + even) % 10

        return if (total != 0) {
            10 - total
        } else {
            0
        }
    }
}
