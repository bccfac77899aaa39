package com.bridetra.platform.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.platform.bean.BackAdInfo;
import com.bridetra.platform.ui.util.DKDialogUtil;
import com.bridetra.platform.util.ResourceUtil;

import java.util.List;

/**
 * One page of the exit dialog's game grid: each game's image and title. page is the page's
 * index in the dialog's pager, and dialog the exit dialog that holds the grid.
 */
public class ExitGridAdapter extends BaseAdapter {

	private List<BackAdInfo> games;
	private Context context;

	public ExitGridAdapter(List<BackAdInfo> games, Context context, int page, Dialog dialog) {
		this.games = games;
		this.context = context;
	}

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int position) {
		return games.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtil.getLayoutId(context, "dk_exit_game_item"), parent, false);
		}
		BackAdInfo game = games.get(position);
		ImageView image = (ImageView) convertView.findViewById(ResourceUtil.getId(context,
				"dk_iv_exit_game"));
		TextView title = (TextView) convertView.findViewById(ResourceUtil.getId(context,
				"dk_tv_exit_game"));
		title.setText(game.getTitle());
		DKDialogUtil.getInstance().loadBackground(context, game.getImageUrl(), image);
		return convertView;
	}
}
