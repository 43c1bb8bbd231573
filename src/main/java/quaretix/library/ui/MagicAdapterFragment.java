/*
 * Shows a grid of adapter items in a fragment, with a loading panel shown in place of the grid
 * until the content is marked ready. The column count, adapter, texts and shown flag are kept in
 * fields, so the setters can be called before the view exists. onCreateView then applies all of
 * them, and after that each setter also pushes its value straight to the live views.
 */
package quaretix.library.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import quaretix.library.R;

public class MagicAdapterFragment extends Fragment implements AdapterView.OnItemClickListener{
	LinearLayout mLoadingView;
	FrameLayout mContentView;
	GridView mAdapterView;
	ListAdapter mAdapter; 
	TextView mEmptyTextView;
	TextView mLoadingTextView;
	String mEmptyText="";
	String mLoadingText="";
	int mNumberOfColumns=1;
	/**
	 * Decides which of the two panels is visible when the view is built; false means the loading
	 * panel shows first.
	 */
	boolean mShowContent=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.magic_adapter_fragment_layout, null);
		mContentView=(FrameLayout) root.findViewById(R.id.listContainer); 
		// The content and loading panels always get opposite visibilities, both here and in
		// setListShown.
		mContentView.setVisibility(mShowContent?View.VISIBLE:View.GONE);
		mAdapterView=(GridView) root.findViewById(R.id.category_grid);
		mAdapterView.setAdapter(mAdapter);
		mAdapterView.setVerticalFadingEdgeEnabled(false);
		mAdapterView.setHorizontalFadingEdgeEnabled(false);
		mAdapterView.setNumColumns(mNumberOfColumns);
		mAdapterView.setOnItemClickListener(this);
		
		mLoadingView=(LinearLayout) root.findViewById(R.id.progressContainer); 
		mLoadingView.setVisibility(mShowContent?View.GONE:View.VISIBLE);
		mEmptyTextView=new TextView(getActivity());
		mEmptyTextView.setGravity(Gravity.CENTER);
		// The empty-text view sits inside the content panel, so it is hidden together with the
		// grid while loading. The grid shows it in its own place when the adapter has no items.
		mContentView.addView(mEmptyTextView);
		mEmptyTextView.setText(mEmptyText);
		mAdapterView.setEmptyView(mEmptyTextView);
		mLoadingTextView=(TextView) root.findViewById(R.id.progressText);
		mLoadingTextView.setText(mLoadingText);
		return root;
	}
	
	protected GridView getAdapterView(){
		return mAdapterView;
	}
	
	/**
	 * Applies to the given grid the same fading, column, empty-view and click settings that
	 * onCreateView uses; the grid keeps whatever adapter it already has.
	 */
	protected void setAdapterView(GridView adapterView){
		mAdapterView=adapterView;
		mAdapterView.setVerticalFadingEdgeEnabled(false);
		mAdapterView.setHorizontalFadingEdgeEnabled(false);
		mAdapterView.setNumColumns(mNumberOfColumns);
		mAdapterView.setEmptyView(mEmptyTextView);
		mAdapterView.setOnItemClickListener(this);
	}
	
	protected void setNumberOfColumns(int columns) {
		mNumberOfColumns=columns;
		if(mAdapterView!=null)
			mAdapterView.setNumColumns(mNumberOfColumns);
	}

	protected void setListShown(boolean showContent) {
		mShowContent= showContent;
		// A null loading view means onCreateView has not run yet; the flag is still stored and is
		// applied there.
		if(mLoadingView!=null){
	    	if(mShowContent){
	    		mLoadingView.setVisibility(View.GONE);
				mContentView.setVisibility(View.VISIBLE);
			}else{
				mContentView.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
			}
	    }
	}
	
	protected void setLoadingText(String loadingText){
		mLoadingText=loadingText;
		if(mLoadingTextView!=null){
    		mLoadingTextView.setText(mLoadingText);
    	}
	}
	
	protected void setEmptyText(String emptyText){
		mEmptyText=emptyText;
		if(mEmptyTextView!=null){
    		mEmptyTextView.setText(mEmptyText);
    	}
	}
	
	protected void setAdapter(ListAdapter adapter) {
		mAdapter=adapter;
		if(mAdapterView!=null)
			mAdapterView.setAdapter(mAdapter);
	}

	/**
	 * Click handler registered on the grid; here it does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		
	}

}
