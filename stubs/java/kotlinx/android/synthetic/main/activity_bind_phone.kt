// Stands in for the view accessors that the Kotlin Android Extensions plugin (kotlinx.android.synthetic) generates
// for layout activity_bind_phone; no Gradle plugin runs in this build. Used by BindPhoneActivity.
package kotlinx.android.synthetic.main.activity_bind_phone

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.laolaiyue.dating.R
import com.pelvonor.chat.customview.TitleBarLayout

val Activity.titleBar: TitleBarLayout get() = findViewById(R.id.titleBar)
val Activity.etPhone: EditText get() = findViewById(R.id.etPhone)
val Activity.ivClear: ImageView get() = findViewById(R.id.ivClear)
val Activity.tvGetCode: TextView get() = findViewById(R.id.tvGetCode)
val Activity.etCode: EditText get() = findViewById(R.id.etCode)
val Activity.tvBind: TextView get() = findViewById(R.id.tvBind)
val Activity.tvUpdate: TextView get() = findViewById(R.id.tvUpdate)
val Activity.llHasBindLayout: LinearLayout get() = findViewById(R.id.llHasBindLayout)
val Activity.clBindPhone: ConstraintLayout get() = findViewById(R.id.clBindPhone)
val Activity.tvHasBindNumber: TextView get() = findViewById(R.id.tvHasBindNumber)
