// Part of the stand-in for the secure webservice (see StandInWebservice): answers its calls from the
// product table in products.json and from the pixels of the images sent.
package nl.lanvelin.stubs.webservice

import com.squareup.moshi.Moshi
import java.io.ByteArrayInputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import nl.dalsatra.android.ecoscan.core.data.scan.models.ImproveAdviceRequestBody
import nl.dalsatra.android.ecoscan.core.data.scan.models.ValidateBarcodeRequestBody
import nl.dalsatra.android.ecoscan.core.data.scan.models.ValidateImageRequestBody

/**
 * The calls of the stand-in webservice, by call identifier (any callVersion). The request bodies are
 * the app's (nl.dalsatra.android.ecoscan.core.data.scan.models); keys left out of an answer are null.
 * - "validateBarcode", ValidateBarcodeRequestBody: the barcode looked up in products.json.
 *   Known: {"title": product, "barcodeRecognised": true, "imageRecognitions": [recognition]}.
 *   Unknown: {"barcodeRecognised": false, "imageRecognitions": [], "toastMessage": {"title", "message"}}.
 *   ValidateBarcodeResponseBody carries no id, so the barcode itself is the id issued for its advice.
 * - "validateImage", ValidateImageRequestBody: each pixel counts for the nearest colour of products.json;
 *   every category holding at least a fifth of the image is a recognition, largest first, its share as
 *   confidence: {"title": first's name, "imageRecognitions": [recognition...], "uniqueId": id}
 *   (ValidateImageResponseBody). An image that can't be read: {"imageRecognitions": [],
 *   "toastMessage": {"title", "message"}, "uniqueId": id}.
 * - "improveAdvice", ImproveAdviceRequestBody: {"success": true} when its uniqueId is one issued above,
 *   else refused with ErrorResponse statusCode 4010.
 * A recognition is an ImageRecognition: {"name", "productCategory", "subTitle", "images": [],
 * "confidence", "summary": [{"title", "description"}]}. Answers come with statusCode 0 (HTTP 200);
 * refusals as HTTP 400 with an encrypted ErrorResponse: 4004 for an unknown identifier, 4000 for a
 * body that can't be read.
 */
class WebserviceCalls(private val moshi: Moshi, productTable: String) {

    class CallException(val statusCode: Int, message: String) : Exception(message)

    @Suppress("UNCHECKED_CAST")
    private val table = moshi.adapter(Any::class.java).fromJson(productTable) as Map<String, Any?>

    @Suppress("UNCHECKED_CAST")
    private val categories = table["categories"] as Map<String, Map<String, Any?>>

    @Suppress("UNCHECKED_CAST")
    private val products = (table["products"] as List<Map<String, Any?>>).associateBy { it["barcode"] as String }

    @Suppress("UNCHECKED_CAST")
    private val colours = (table["colours"] as List<Map<String, Any?>>)
        .map { (it["rgb"] as String).removePrefix("#").toInt(16) to it["category"] as String }

    private val issuedIds = ConcurrentHashMap.newKeySet<String>()

    /** The answer's JSON, or CallException. */
    fun answer(identifier: String, body: String): String = moshi.adapter(Any::class.java).toJson(
        when (identifier) {
            "validateBarcode" -> validateBarcode(read(body, ValidateBarcodeRequestBody::class.java))
            "validateImage" -> validateImage(read(body, ValidateImageRequestBody::class.java))
            "improveAdvice" -> improveAdvice(read(body, ImproveAdviceRequestBody::class.java))
            else -> throw CallException(4004, "Unknown call $identifier")
        }
    )

    private fun validateBarcode(request: ValidateBarcodeRequestBody): Map<String, Any?> {
        issuedIds.add(request.barcode)
        val product = products[request.barcode]
            ?: return notRecognised("Barcode not recognised", "We don't know this product yet. Tell us what it is, so that we can improve our advice.") +
                ("barcodeRecognised" to false)
        return mapOf(
            "title" to product["title"],
            "barcodeRecognised" to true,
            "imageRecognitions" to listOf(recognition(product["category"] as String, product["confidence"] as Double))
        )
    }

    private fun validateImage(request: ValidateImageRequestBody): Map<String, Any?> {
        val image = ImageIO.read(ByteArrayInputStream(request.image))
            ?: return notRecognised("Object not recognised", "We could not make out this picture. Try again with the object in full view.") +
                ("uniqueId" to issueId())
        // Up to 100 x 100 sample points spread over the image.
        val stepX = maxOf(1, image.width / 100)
        val stepY = maxOf(1, image.height / 100)
        val counts = IntArray(colours.size)
        var total = 0
        for (x in 0 until image.width step stepX) for (y in 0 until image.height step stepY) {
            val rgb = image.getRGB(x, y)
            counts[colours.indices.minByOrNull { distance(colours[it].first, rgb) }!!]++
            total++
        }
        val recognitions = colours.indices.filter { counts[it] * 5 >= total }
            .sortedByDescending { counts[it] }
            .map { recognition(colours[it].second, counts[it].toDouble() / total) }
        return mapOf("title" to recognitions.firstOrNull()?.get("name"), "imageRecognitions" to recognitions, "uniqueId" to issueId())
    }

    private fun improveAdvice(request: ImproveAdviceRequestBody): Map<String, Any?> {
        if (!issuedIds.contains(request.uniqueId)) throw CallException(4010, "Unknown uniqueId")
        return mapOf("success" to true)
    }

    private fun recognition(category: String, confidence: Double) =
        categories.getValue(category) + mapOf("images" to emptyList<String>(), "confidence" to confidence)

    private fun notRecognised(title: String, message: String) = mapOf(
        "imageRecognitions" to emptyList<Any>(),
        "toastMessage" to mapOf("title" to title, "message" to message)
    )

    private fun issueId() = UUID.randomUUID().toString().also { issuedIds.add(it) }

    private fun distance(a: Int, b: Int): Int {
        val red = (a shr 16 and 0xff) - (b shr 16 and 0xff)
        val green = (a shr 8 and 0xff) - (b shr 8 and 0xff)
        val blue = (a and 0xff) - (b and 0xff)
        return red * red + green * green + blue * blue
    }

    private fun <T> read(body: String, type: Class<T>): T = try {
        moshi.adapter(type).fromJson(body)!!
    } catch (e: Exception) {
        throw CallException(4000, "Invalid request body")
    }
}
