/*
 * A release menu with four actions: open ReleaseDynamicActivity, open SearchActivity, contact
 * customer service, or close. Views are looked up and wired in onStart, so this happens every time
 * the fragment starts. The service action first fetches a Member from the common getService
 * endpoint and only then opens IMActivity with it. Closing is handed to the hosting MainActivity.
 */
package cn.valsania.android.pet.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.im.IMActivity;
import cn.valsania.android.pet.model.Member;
import cn.valsania.android.pet.ui.MainActivity;
import cn.valsania.android.pet.ui.ReleaseDynamicActivity;
import cn.valsania.android.pet.ui.SearchActivity;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;

public class ReleaseDialogFragment extends Fragment implements View.OnClickListener {
    View root, dynamic, search, service, close;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_release, container, false);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Wiring runs on each start rather than once in onCreateView, so root must already be
        // inflated and the listeners are set again each time.
        initView();
    }

    private void initView() {
        dynamic = root.findViewById(R.id.release_dynamic);
        search = root.findViewById(R.id.release_search);
        service = root.findViewById(R.id.release_service);
        close = root.findViewById(R.id.release_close);
        dynamic.setOnClickListener(this::onClick);
        search.setOnClickListener(this::onClick);
        service.setOnClickListener(this::onClick);
        close.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        // Clicks are sorted by view id, since all four views share this one listener.
        if (v.getId() == R.id.release_dynamic) {
            startActivity(new Intent(getContext(), ReleaseDynamicActivity.class));
        } else if (v.getId() == R.id.release_search) {
            startActivity(new Intent(getContext(), SearchActivity.class));
        } else if (v.getId() == R.id.release_service) {
            // The chat partner is not known locally. It arrives as a Member in the response and is
            // passed to IMActivity under _intent_data_.
            NetUtil.api(WebParams.get("common", "getService"), new NetDataHandler(Member.class) {
                @Override
                public void callback(String msg, Resp resp) {
                    // The user may have left the screen meanwhile.
                    if (!isAdded()) {
                        return;
                    }
                    Member m = (Member) resp.getData();
                    Intent intent = new Intent(getContext(), IMActivity.class);
                    intent.putExtra("_intent_data_", m);
                    startActivity(intent);
                }
            });
        } else if (v.getId() == R.id.release_close) {
            ((MainActivity) getActivity()).onCloseReleaseFragment();
        }
    }
}
