/*
 * Base adapter for Android list views that answers count, item and id from a held List, leaving
 * only getView to subclasses. Replacing the data, from a List or an array, calls
 * notifyDataSetChanged so the attached view redraws.
 */
package cn.valsania.android.pet.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {

    protected Context mContext;

    protected List<T> mList;

    protected AbsListView mListView;

    public ArrayListAdapter(){}

    public ArrayListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A missing list reports zero rows, so the adapter can be attached before setList is
        // called.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Only a missing list yields null; an out-of-range position still throws from List.get.
        return mList == null ? null : mList.get(position);
    }

    public void setList(List<T> mlist){
        if(mList != null){
            mList = null;
        }
        // The given list is kept by reference, so later outside edits reach the adapter without
        // any notify.
        mList = mlist;
        notifyDataSetChanged();
    }

    public List<T> getList(){
        return mList;
    }

    public void setList(T[] mlist){
        // Copies the array element by element into a presized list, so later writes to the array
        // do not reach the adapter.
        List<T> msglist = new ArrayList<>(mlist.length);
        for(T s : mlist){
            msglist.add(s);
        }
        setList(msglist);
    }

    public AbsListView getListView(){
        return mListView;
    }

    public void setListView(ListView listView){
        this.mListView = listView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an item's id changes whenever rows before it are added or
        // removed.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
