// Stands in for the view accessors that the Kotlin Android Extensions plugin (kotlinx.android.synthetic) generates
// for layout activity_edit_city_province; no Gradle plugin runs in this build. Used by
// UserInfoEditCitySelectProvinceActivity and UserInfoEditCitySelectCityActivity.
package kotlinx.android.synthetic.main.activity_edit_city_province

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.laolaiyue.dating.R
import com.pelvonor.chat.customview.StatusView
import com.pelvonor.chat.customview.TitleBarLayout

val Activity.titleBar: TitleBarLayout get() = findViewById(R.id.titleBar)
val Activity.statusView: StatusView get() = findViewById(R.id.statusView)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
