package kotlinx.android.synthetic.main.activity_cp_web

import android.app.Activity
import android.widget.FrameLayout
import com.weldalia.sweetmechat.R

/**
 * The view accessor of layout activity_cp_web that the (discontinued) Kotlin Android Extensions
 * plugin generated for `import kotlinx.android.synthetic.main.activity_cp_web.*`.
 */
val Activity.container: FrameLayout
    get() = findViewById(R.id.container)
