// Stand-in for the Parley chat SDK's chat view: a header with the configured customer, the
// conversation, and a field to type a message in.
package nu.parley.android;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

public class ParleyView extends LinearLayout {
    public static final String CUSTOMER_ID = "customerId";
    public static final String NAME = "name";

    private final TextView header;
    private final LinearLayout messages;
    private final EditText input;

    public ParleyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        header = new TextView(context);
        messages = new LinearLayout(context);
        messages.setOrientation(VERTICAL);
        input = new EditText(context);
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                Parley.send(text);
                input.setText("");
                refresh();
            }
        });
        addView(header);
        addView(messages, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(input);
        addView(send);
        refresh();
    }

    /** Shows the configured customer and their conversation. */
    public void refresh() {
        if (!Parley.isConfigured()) {
            header.setText("Chat is not configured");
            messages.removeAllViews();
            return;
        }
        Map<String, String> user = Parley.getUserInformation();
        header.setText(user.get(NAME) + " (" + user.get(CUSTOMER_ID) + ")");
        messages.removeAllViews();
        for (String message : Parley.getMessages()) {
            TextView line = new TextView(getContext());
            line.setText(message);
            messages.addView(line);
        }
    }
}
