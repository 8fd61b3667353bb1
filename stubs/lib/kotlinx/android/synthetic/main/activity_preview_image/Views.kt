// Stands in for the view accessors that the retired kotlin-android-extensions plugin generated for
// layout activity_preview_image: one property per view the screen uses, looked up by id in the activity.
package kotlinx.android.synthetic.main.activity_preview_image

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.ren68.rexing.R

val Activity.back: View get() = requireViewById<View>(R.id.back)
val Activity.image: ImageView get() = requireViewById<ImageView>(R.id.image)
