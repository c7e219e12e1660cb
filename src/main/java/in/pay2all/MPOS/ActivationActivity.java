/*
 * Activates the payment account: the user enters a merchant key and a partner key, and the button
 * passes both to AccountValidator together with a handler that receives the reply. A reply with
 * what 1018 opens MPOS and closes this screen, and 1019 shows the message object as a short toast.
 * An activation request is also issued once from onCreate. applyTypeface is a standalone helper
 * that sets a typeface on every text view under a view group.
 */
package in.pay2all.MPOS;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pnsol.sdk.auth.AccountValidator;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;

import in.pay2all.R;

public class ActivationActivity extends Activity implements
    PaymentTransactionConstants {

  private Button activation;
  private String partnerAPIKey = "YOUR_PARTNER_API_KEY";
  private EditText merchantKey, partnerKey;
  private AlertDialog pDialog;

  /**
   * The Handler is created on the main thread during field initialisation, so replies are handled
   * there, where starting an activity and showing a toast are allowed; codes other than 1018 and
   * 1019 are ignored.
   */
  private Handler handler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      if (msg.what == 1018) {
        Intent in = new Intent(ActivationActivity.this, MPOS.class);
        startActivity(in);
        finish();
      }

      if (msg.what == 1019) {
        // msg.obj is cast to String, so a 1019 reply must carry a String or the cast throws.
        Toast.makeText(ActivationActivity.this, (String) msg.obj,
            Toast.LENGTH_SHORT).show();
      }
    };
  };

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activation_mpos);

    activation = (Button) findViewById(R.id.activate);
    merchantKey = (EditText) findViewById(R.id.merchantKey);
    partnerKey = (EditText) findViewById(R.id.partnerkey);

    activation.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        String merchantKeyVal = merchantKey.getText().toString();
        String partnerKetVal = partnerKey.getText().toString();

        // Both fields must be non-empty; whitespace-only text passes because isEmpty does not
        // trim.
        if(!merchantKeyVal.isEmpty() && !partnerKetVal.isEmpty()) {
          try {
            new AccountValidator(getApplicationContext()).accountActivation(handler, merchantKeyVal, partnerKetVal);
          } catch (RuntimeException e) {
            e.printStackTrace();
          }
        }else{
          Toast.makeText(ActivationActivity.this,"Enter the key",Toast.LENGTH_SHORT).show();
        }

      }
    });

    new AccountValidator(getApplicationContext()).accountActivation(handler, "YOUR_ACTIVATION_KEY", "YOUR_ACTIVATION_KEY");
  }

  public void onBackPressed() {
    super.onBackPressed();
    this.finish();
  }

  /**
   * Any child that is a TextView, including its subclasses, gets the typeface; a null group or
   * null child is skipped, and other leaf views are left unchanged.
   */
  public static void applyTypeface(ViewGroup viewGroup, Typeface typeface) {
    // here it iterates the child views, recursing into nested groups
    if (viewGroup != null) {
      int count = viewGroup.getChildCount();
      for (int i = 0; i < count; i++) {
        if (viewGroup.getChildAt(i) != null) {
          if (viewGroup.getChildAt(i) instanceof ViewGroup) {
            applyTypeface((ViewGroup) viewGroup.getChildAt(i), typeface);
          } else {
            View view = viewGroup.getChildAt(i);
            // apply the custom font to text-bearing views
            if (view instanceof TextView) {
              ((TextView) view).setTypeface(typeface);
            } else if (view instanceof EditText) {
              ((EditText) view).setTypeface(typeface);
            } else if (view instanceof Button) {
              ((Button) view).setTypeface(typeface);
            }
          }
        }

      }
    }
  }
}
