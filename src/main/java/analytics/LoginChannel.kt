/*
 * The login channels; each constant's name becomes the event's channel value.
 */
package analytics

enum class LoginChannel {
    PHONE, SMS, WHATSAPP, WHATSAPP_SMS, TELEGRAM
}
