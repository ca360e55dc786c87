/*
 * Login methods; the SMS screen's result carries one, which picks the tracked channel.
 */
package user

enum class LoginType {
    SMS, WhatsApp, WhatsAppSms, Telegram
}
