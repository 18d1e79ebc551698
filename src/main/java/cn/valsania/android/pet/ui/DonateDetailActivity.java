/*
 * Shows one donation campaign: the id comes from the intent, and any value below 1 closes the
 * screen. getInfo fetches the campaign from the "donate"/"getDonate" endpoint, and its callback
 * stores the Donate and calls initInfo. initInfo fills the raised and target amounts, the progress
 * bar and the intro, and lists the campaign's donation items through DonateAdapter.
 */
package cn.valsania.android.pet.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.DataHelper;
import cn.valsania.android.pet.model.Donate;
import cn.valsania.android.pet.model.DonateItem;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

import java.util.List;

public class DonateDetailActivity extends BaseActivity {

    ProgressBar progressBar;
    TextView txtTotal,txtAmount,txtIntro;
    RecyclerView commentView,itemView;
    Donate donate;
    Long donateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate_detail);
        // A missing extra yields -1, so both an absent id and a non-positive one take the early
        // finish below, before any request is made.
        donateId = getIntent().getLongExtra("_intent_data_", -1);
        if(donateId<1){
            toast("捐赠信息错误");
            finish();
            return;
        }
        initTitleBar().setTitleListener(this).setTitle("领养救助");
        progressBar=findViewById(R.id.donate_progress);
        txtTotal=findViewById(R.id.donate_total);
        txtAmount=findViewById(R.id.donate_amount);
        txtIntro=findViewById(R.id.donate_intro);
        commentView=findViewById(R.id.donate_comment);
        itemView=findViewById(R.id.donate_items);
        commentView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        itemView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        itemView.addItemDecoration(new DividerItemDecoration(this,RecyclerView.VERTICAL));
        getInfo();
    }

    public void getInfo(){
        WebParams params=WebParams.get("donate","getDonate").addParam("donate",String.valueOf(donateId));
        // The DataHelper key includes the id, giving each campaign its own key.
        new DataHelper("donate.detail."+donateId).setParams(params).getData(new NetDataHandler(Donate.class) {
            @Override
            public void callback(String p, Resp resp) {
                donate=(Donate) resp.getData();
                initInfo();
            }
        });
    }

    private void initInfo(){
        // A new adapter is built from the items on every callback.
        itemView.setAdapter(new DonateAdapter(donate.getItems()));
        txtTotal.setText("￥"+donate.getTotal());
        txtAmount.setText("￥"+donate.getAmount());
        // Progress is the share of the target already raised, in percent, truncated by the int
        // cast; for example a total of 30 against an amount of 120 gives 30*100/120 = 25.
        int progress= (int) (donate.getTotal()*100/donate.getAmount());
        progressBar.setProgress(progress);
        txtIntro.setText(donate.getIntro());
    }

    public void onDonate(){

    }

    /**
     * Adapts a fixed list of DonateItem, one row per item showing the donor's name and the amount.
     */
    public class DonateAdapter extends RecyclerView.Adapter<DonateAdapter.DonateHolder> {

        List<DonateItem> itemList;

        public DonateAdapter(List<DonateItem> itemList) {
            this.itemList = itemList;
        }

        @NonNull
        @Override
        public DonateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Rows use the item_dynamic layout, and DonateHolder looks up the donate_comment_*
            // views in it.
            View view = inflater.inflate(R.layout.item_dynamic, parent, false);
            return new DonateHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DonateHolder holder, int position) {
            DonateItem item = itemList.get(position);
            holder.init(item);
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        @Override
        public long getItemId(int position) {
            // Returns the row position as its id.
            return position;
        }

        class DonateHolder extends RecyclerView.ViewHolder {
            TextView txtUsername,txtMoney;
            public DonateHolder(@NonNull View itemView) {
                super(itemView);
                txtUsername=itemView.findViewById(R.id.donate_comment_username);
                txtMoney=itemView.findViewById(R.id.donate_comment_donate);
            }

            public void init(DonateItem item) {
                txtUsername.setText(item.getDonatorName());
                // The amount is prefixed with "￥" as is, with no formatting.
                txtMoney.setText("￥"+item.getAmount());
            }
        }
    }
}
