// Stand-in for mehdi.sakout.fancybuttons.FancyButton (the FancyButtons library): a plain Button
// that shows its android:text from XML and takes clicks.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {
    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
