/*
 * Shows one category of ad items as a list and acts on a tap. newInstance hands the fragment its
 * items, and onCreateView binds each AdItem's icon, name and description into a row. onItemClick
 * first offers the tapped item's action to ExitAdHelper and, if the helper does not take it, opens
 * it as a link in whatever app can view it.
 */
package com.peltatra.framework.moreexchange;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltatra.framework.ExitAdHelper;
import com.peltatra.framework.moreexchange.model.AdItem;
import com.peltatra.framework.ui.AsyncImageView;
import com.peltatra.framework.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the more-games screen: the games of one category, each with its icon, name and
 * description. A tap opens the game's action.
 */
public class GameListFragment extends Fragment implements AdapterView.OnItemClickListener {
	List items = new ArrayList();

	public static GameListFragment newInstance(List items) {
		GameListFragment fragment = new GameListFragment();
		if (items != null) {
			// The given list itself is kept, not copied. Null leaves the empty list, so the page
			// shows no rows.
			fragment.items = items;
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final Context context = getActivity();
		View view = inflater.inflate(ResourceHelper.getLayout(context, "game_list_fragment"),
				container, false);
		ListView list = (ListView) view.findViewById(ResourceHelper.getId(context, "game_list"));
		// The adapter never inflates resource 0, because getView below builds and recycles its own
		// rows.
		list.setAdapter(new ArrayAdapter(context, 0, items) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				if (row == null) {
					row = LayoutInflater.from(context).inflate(
							ResourceHelper.getLayout(context, "game_list_item"), parent, false);
				}
				// Every element must be an AdItem, or this cast throws.
				AdItem item = (AdItem) getItem(position);
				((AsyncImageView) row.findViewById(ResourceHelper.getId(context,
						"game_item_icon"))).setImageUrl(context, item.icon);
				((TextView) row.findViewById(ResourceHelper.getId(context, "game_item_name")))
						.setText(item.name);
				((TextView) row.findViewById(ResourceHelper.getId(context, "game_item_desc")))
						.setText(item.desc);
				return row;
			}
		});
		list.setOnItemClickListener(this);
		return view;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		AdItem item = (AdItem) items.get(position);
		Context context = getActivity();
		// A bad action, or no app to open it, only prints the error, and the tap does nothing.
		try {
			// An ad link the helper handles ends here. One it reports as not handled falls through
			// to a plain view intent.
			if (ExitAdHelper.isAdAction(item.action)
					&& ExitAdHelper.handleAction(context, item.action)) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.action));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
