package user

import java.io.Serializable

enum class LoginType : Serializable {
    SMS, WhatsApp, WhatsAppSms, Telegram
}
