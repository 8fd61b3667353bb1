// Stands in for the view accessors that the retired kotlin-android-extensions plugin generated for
// layout activity_human_motion_detection_settings_triangle: one property per view the screen uses, looked up by id in the activity.
package kotlinx.android.synthetic.main.activity_human_motion_detection_settings_triangle

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.ren68.rexing.R

/**
 * Each property finds its view by id anew on every read through requireViewById, which throws when
 * nothing matches; the plugin's accessors cached the view and gave null instead.
 */
val Activity.activity_title: TextView get() = requireViewById<TextView>(R.id.activity_title)
val Activity.btn_left: View get() = requireViewById<View>(R.id.btn_left)
val Activity.btn_right: TextView get() = requireViewById<TextView>(R.id.btn_right)
val Activity.content_views: View get() = requireViewById<View>(R.id.content_views)
val Activity.circle_a_image: ImageView get() = requireViewById<ImageView>(R.id.circle_a_image)
val Activity.circle_a_txt: View get() = requireViewById<View>(R.id.circle_a_txt)
val Activity.circle_b_image: ImageView get() = requireViewById<ImageView>(R.id.circle_b_image)
val Activity.circle_b_views: View get() = requireViewById<View>(R.id.circle_b_views)
val Activity.circle_c_image: ImageView get() = requireViewById<ImageView>(R.id.circle_c_image)
val Activity.circle_c_views: View get() = requireViewById<View>(R.id.circle_c_views)
val Activity.main_notify_switch: CompoundButton get() = requireViewById<CompoundButton>(R.id.main_notify_switch)
val Activity.notification_human_check_views: View get() = requireViewById<View>(R.id.notification_human_check_views)
val Activity.notification_img_human_check: ImageView get() = requireViewById<ImageView>(R.id.notification_img_human_check)
val Activity.setting_tips: View get() = requireViewById<View>(R.id.setting_tips)
val Activity.switch_label_human: View get() = requireViewById<View>(R.id.switch_label_human)
