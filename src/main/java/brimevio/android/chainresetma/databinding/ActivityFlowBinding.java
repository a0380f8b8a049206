/*
 * Gives the flow screen's code typed fields: ID text, copy and launch buttons, date message and
 * date field, memo box, and OK and cancel. Each is looked up by id once when the binding is built
 * from the inflated ScrollView.
 */
package brimevio.android.chainresetma.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import brimevio.android.chainresetma.R;

/** View binding of layout activity_flow: its root and each view with an id that the code uses. */
public final class ActivityFlowBinding {
  private final ScrollView rootView;
  public final TextView txtID;
  public final Button btnClipCopy;
  public final Button btnLaunchApp;
  public final TextView txtDateMsg;
  public final EditText etDateTime;
  public final EditText etMemo;
  public final Button btnOK;
  public final Button btnCancel;

  private ActivityFlowBinding(ScrollView rootView) {
    this.rootView = rootView;
    // findViewById returns null for an id the layout lacks, so any of these fields can be null if
    // the layout changes.
    txtID = rootView.findViewById(R.id.txtID);
    btnClipCopy = rootView.findViewById(R.id.btnClipCopy);
    btnLaunchApp = rootView.findViewById(R.id.btnLaunchApp);
    txtDateMsg = rootView.findViewById(R.id.txtDateMsg);
    etDateTime = rootView.findViewById(R.id.etDateTime);
    etMemo = rootView.findViewById(R.id.etMemo);
    btnOK = rootView.findViewById(R.id.btnOK);
    btnCancel = rootView.findViewById(R.id.btnCancel);
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static ActivityFlowBinding inflate(LayoutInflater inflater) {
    // The root is built without a parent, so the caller must attach it; a root other than
    // ScrollView fails the cast.
    return new ActivityFlowBinding((ScrollView) inflater.inflate(R.layout.activity_flow, null, false));
  }
}
