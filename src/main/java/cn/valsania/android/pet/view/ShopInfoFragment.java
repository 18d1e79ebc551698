/*
 * Shows a shop's name, services, hours and address, and lets the user call the shop's phone. The
 * Shop is kept in the fragment arguments and read back in onCreateView. onStart fills the text
 * views from it and shows or hides one block based on whether the shop's member has a doctor id.
 * Tapping call places the call when CALL_PHONE is granted and otherwise asks for that permission.
 */
package cn.valsania.android.pet.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.model.Shop;

public class ShopInfoFragment extends BaseFragment {
    Shop shop;
    private TextView txtShopName, txtCall, txtService, txtWorkTime, txtAddress;

    // The shop is kept in the arguments, so a fragment the system recreates still has it.
    public ShopInfoFragment() {
    }

    public ShopInfoFragment(Shop shop) {
        this.shop = shop;
        Bundle args = new Bundle();
        args.putSerializable("shop", shop);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when no arguments were set, as happens
        // when the empty constructor is used directly.
        shop = (Shop) requireArguments().getSerializable("shop");
        root = inflater.inflate(R.layout.fragment_shop_info, container, false);
        txtShopName = root.findViewById(R.id.shop_info_name);
        txtService = findViewById(R.id.shop_info_service);
        txtWorkTime = findViewById(R.id.shop_info_time);
        txtAddress = findViewById(R.id.shop_info_address);
        txtCall = findViewById(R.id.shop_info_call);
        txtCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = shop.getPhone();
                // A shop with no phone number gets a toast instead of a call.
                if (phone != null) {
                    checkPhone(phone);
                } else {
                    toast("电话未设置");
                }
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        txtAddress.setText(shop.getAddress());
        txtWorkTime.setText(shop.getWorktime());
        txtService.setText(shop.getService());
        txtShopName.setText(shop.getShopName());
        Member m = shop.getMember();
        // With no member, the block keeps whatever visibility the layout gives it.
        if (m != null) {
            if (m.getDoctorId() == null) {
                findViewById(R.id.shop_info_zl).setVisibility(View.GONE);
            } else {
                findViewById(R.id.shop_info_zl).setVisibility(View.VISIBLE);
            }
        }
    }

    private void checkPhone(String phone) {
        //检查是否获得了权限（Android6.0运行时权限）
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //没有授权，编写申请权限代码
            if (Build.VERSION.SDK_INT >= 23) {
                // Request code 111 marks this request in the permission result. No call is placed
                // right after asking; a call happens only when permission is already granted at
                // the time of the tap.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 111);
            }
        } else {
            // ACTION_CALL dials at once, unlike ACTION_DIAL, which is why CALL_PHONE is checked
            // first.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }
}
