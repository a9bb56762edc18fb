/*
 * Shows a vertical list driven by FileBrowseAdapter and reacts to its item clicks by opening
 * fragmentContainer on a collection-folder screen. Only rows 0 and 3 start a screen; any other
 * position does nothing. Both launches pass the folder id from TInfoFile.getMyFav() and differ
 * only in title and list type.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.FileBrowseAdapter;
import com.briretix.student.lib.model.TInfoFile;

public class FileBrowseFragment extends BaseFragment implements FileBrowseAdapter.Listener {
    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here and read later in itemClicked for titles, so clicks rely on onCreateView having
        // run.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_file_browse, container, false);

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        rv.setLayoutManager(manager);
        // The fragment passes itself as the adapter's listener, which routes row taps to
        // itemClicked.
        FileBrowseAdapter adapter = new FileBrowseAdapter(mContext, this);
        rv.setAdapter(adapter);

        return view;
    }

    @Override
    public void itemClicked(int position) {
        switch (position){
            case 0:
                Intent intent = new Intent(getActivity(), fragmentContainer.class);
                intent.putExtra("folderId", TInfoFile.getMyFav());
                intent.putExtra("folderName", mContext.getString(R.string.my_collect));
                // The list type is sent in its string form, not as an int.
                intent.putExtra("type", String.valueOf(CollectionFolerFragment.commonFileListType));
                intent.putExtra("fragment_content", "collection_folder");
                intent.putExtra("no_title_bar", true);
                startActivity(intent);
                break;
            // Uses the same folder id as row 0, with the org-file title and xFileGroupListType
            // instead of commonFileListType.
            case 3:// 机构资料
                intent = new Intent(getActivity(), fragmentContainer.class);
                intent.putExtra("folderId", TInfoFile.getMyFav());
                intent.putExtra("folderName", mContext.getString(R.string.org_file));
                intent.putExtra("type", String.valueOf(CollectionFolerFragment.xFileGroupListType));
                intent.putExtra("fragment_content", "collection_folder");
                intent.putExtra("no_title_bar", true);
                startActivity(intent);
                break;
        }
    }
}
