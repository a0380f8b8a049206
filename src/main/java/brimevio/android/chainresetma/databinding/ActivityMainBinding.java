/*
 * Typed access to the main screen's views: toolbar, title text, account list, the floating add
 * button, bottom navigation, action button and progress text. Each is found by id once from the
 * inflated LinearLayout root.
 */
package brimevio.android.chainresetma.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import brimevio.android.chainresetma.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** View binding of layout activity_main: its root and each view with an id that the code uses. */
public final class ActivityMainBinding {
  private final LinearLayout rootView;
  public final Toolbar toolbar;
  public final TextView tvAppTitle;
  public final ListView lvList;
  public final FloatingActionButton fab;
  public final BottomNavigationView navView;
  public final Button btnAction;
  public final TextView tvCurrent;

  private ActivityMainBinding(LinearLayout rootView) {
    this.rootView = rootView;
    toolbar = rootView.findViewById(R.id.toolbar);
    tvAppTitle = rootView.findViewById(R.id.tvAppTitle);
    lvList = rootView.findViewById(R.id.lvList);
    fab = rootView.findViewById(R.id.fab);
    // The field name differs from the layout id, which is nav_view.
    navView = rootView.findViewById(R.id.nav_view);
    btnAction = rootView.findViewById(R.id.btnAction);
    tvCurrent = rootView.findViewById(R.id.tvCurrent);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    // Inflated with no parent; the activity must pass getRoot() to setContentView, and a root
    // other than LinearLayout fails the cast.
    return new ActivityMainBinding((LinearLayout) inflater.inflate(R.layout.activity_main, null, false));
  }
}
