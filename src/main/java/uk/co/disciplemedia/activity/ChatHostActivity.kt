package uk.co.disciplemedia.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * A screen that may show a chat panel.
 */
abstract class ChatHostActivity : AppCompatActivity() {
    /**
     * Each screen states whether its chat panel is shown.
     */
    abstract fun isChatVisible(): Boolean
}
