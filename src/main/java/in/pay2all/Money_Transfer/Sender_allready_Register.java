package in.pay2all.Money_Transfer;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import in.pay2all.R;

/**
 * Shows a registered sender's beneficiaries. One container holds either the saved list or the
 * add form, switched by the two buttons. The intent must carry sender_number and senderid.
 */
public class Sender_allready_Register extends AppCompatActivity
{
    Button button_saved,button_add_new;
    String sender_number,senderid;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sender_allready_register);

        Bundle bundle=getIntent().getExtras();
        sender_number=bundle.getString("sender_number");
        senderid=bundle.getString("senderid");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.sender_number)+" ("+sender_number+")");

        button_saved=(Button)findViewById(R.id.button_saved);
        button_add_new=(Button)findViewById(R.id.button_add_new);
        button_saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Update();
            }
        });
        button_add_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mShowFragment(Add_benificiary_Fragment.newInstance(sender_number, senderid));
            }
        });
        Update();
    }

    /**
     * Shows a freshly built saved list, which loads the beneficiaries again. Add_benificiary_Fragment
     * calls this after a beneficiary is added.
     */
    public void Update()
    {
        mShowFragment(Saved_benificiary_Fragment.newInstance(sender_number, senderid));
    }

    protected void mShowFragment(Fragment fragment)
    {
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
