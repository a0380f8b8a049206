/*
 * Holds the add-account screen's views as fields. Each is found by id once from the inflated
 * ScrollView root, so AddActivity reads them directly.
 */
package brimevio.android.chainresetma.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import brimevio.android.chainresetma.R;

/** View binding of layout activity_add: its root and each view with an id that the code uses. */
public final class ActivityAddBinding {
  private final ScrollView rootView;
  public final EditText etAccountID;
  public final Button btnGetID;
  public final EditText etMemo;
  public final Button btnOK;
  public final Button btnCancel;

  /**
   * Private, so instances come only from inflate.
   */
  private ActivityAddBinding(ScrollView rootView) {
    this.rootView = rootView;
    etAccountID = rootView.findViewById(R.id.etAccountID);
    btnGetID = rootView.findViewById(R.id.btnGetID);
    etMemo = rootView.findViewById(R.id.etMemo);
    btnOK = rootView.findViewById(R.id.btnOK);
    btnCancel = rootView.findViewById(R.id.btnCancel);
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static ActivityAddBinding inflate(LayoutInflater inflater) {
    // Inflated with no parent and attachToParent false, so the caller attaches the root itself, as
    // AddActivity does with setContentView. The cast fails if the layout root is not a ScrollView.
    return new ActivityAddBinding((ScrollView) inflater.inflate(R.layout.activity_add, null, false));
  }
}
