/*
 * Lists the user's purchase records for one product. The product id comes from the PARAM extra, an
 * empty adapter is attached to the list, and a request for the store orders of the current user
 * and that product fills it on success. A missing or empty result shows the empty-state text.
 */
package com.aldator.timiclient.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldator.timiclient.R;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseStoreRecord;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.BaseActivity;

public class PaidRecordActivity extends BaseActivity {

    public static final String PARAM = "PARAM";
    private PaidRecordAdapter adapter;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_empty)
    TextView tv_empty;
    private int mProductid;

    public static void invoke(Context context, int productId) {
        Intent intent = new Intent(context, PaidRecordActivity.class);
        intent.putExtra(PARAM, productId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_record);
        // A missing extra yields 0, and that 0 is still sent as the product id.
        mProductid = getIntent().getIntExtra(PARAM, 0);
        ButterKnife.bind(this);

        initView();
        getOrders();
    }

    private void initView() {
        // Starting with no data lets the list show before the request returns; setNewData supplies
        // the rows later.
        adapter = new PaidRecordAdapter(null);
        recyclerView.setAdapter(adapter);
    }

    private void getOrders() {
        // The session's user id and mProductid are read when the request is built, so onCreate
        // must set mProductid before calling getOrders.
        BillApiClient.getInstance().getStoreOrders(UserSession.getInstance().getUserId(), mProductid).subscribe(new EmptyResultSubscriber<ResponseStoreRecord>() {
            @Override
            public void onSuccess(ResponseStoreRecord responseStoreRecord) {
                adapter.setNewData(responseStoreRecord.data);
                // A non-empty result leaves tv_empty with its layout visibility.
                if (responseStoreRecord.data == null || responseStoreRecord.data.isEmpty()) {
                    tv_empty.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
