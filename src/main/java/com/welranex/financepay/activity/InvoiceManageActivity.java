/*
 * Menu screen with two rows. One opens InvoiceActivity to apply for an invoice, and the other
 * opens InvoiceHistoryActivity. onCreate sets the layout before looking up the rows.
 */
package com.welranex.financepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.welranex.financepay.R;

public class InvoiceManageActivity extends BaseActivity {

    private RelativeLayout tv_Invoice;
    private RelativeLayout tv_Invoice_history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_invoicemanage);
        setTitle("发票管理");
        showBackImage(true);
        initViews();
        // Must run after initViews, because the listeners are attached to the fields that
        // initViews fills.
        initlistener();
    }

    public void initViews() {
        tv_Invoice = (RelativeLayout) findViewById(R.id.tv_Invoice);
        tv_Invoice_history = (RelativeLayout) findViewById(R.id.tv_Invoice_history);
    }

    public void initlistener() {
        tv_Invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //发票申请
                startActivity(new Intent(InvoiceManageActivity.this, InvoiceActivity.class));
            }
        });

        tv_Invoice_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(InvoiceManageActivity.this, InvoiceHistoryActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void release() {
        super.release();
        // After the base class's release work, the content is swapped for an empty layout.
        setContentLayout(R.layout.activity_null);
    }

}
