// Stands in for the view accessors that the retired kotlin-android-extensions plugin generated for
// layout activity_online_help_questions_customer: one property per view the screen uses, looked up by id in the activity.
package kotlinx.android.synthetic.main.activity_online_help_questions_customer

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ren68.rexing.R

/**
 * Every read looks the view up again with requireViewById, which throws if the id matches nothing;
 * the plugin's accessors cached views and returned null.
 */
val Activity.activity_title: TextView get() = requireViewById<TextView>(R.id.activity_title)
val Activity.btn_left: View get() = requireViewById<View>(R.id.btn_left)
val Activity.btn_right: ImageView get() = requireViewById<ImageView>(R.id.btn_right)
val Activity.condition_views: View get() = requireViewById<View>(R.id.condition_views)
val Activity.type_all: View get() = requireViewById<View>(R.id.type_all)
val Activity.type_bugs: View get() = requireViewById<View>(R.id.type_bugs)
val Activity.type_issue: View get() = requireViewById<View>(R.id.type_issue)
val Activity.type_feedback: View get() = requireViewById<View>(R.id.type_feedback)
val Activity.submit: View get() = requireViewById<View>(R.id.submit)
val Activity.type_edit_condition: EditText get() = requireViewById<EditText>(R.id.type_edit_condition)
val Activity.swipe_refresh_layout: SwipeRefreshLayout get() = requireViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
val Activity.recycle_view: RecyclerView get() = requireViewById<RecyclerView>(R.id.recycle_view)
