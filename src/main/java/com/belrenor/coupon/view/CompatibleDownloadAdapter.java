/*
 * Builds one favorite_item row per saved DetailRef, choosing the fields by the ref's type and, for
 * group deals and coupons, starting an image load into the row's image view. It stays abstract,
 * leaving the remaining methods of JsonBeanDownLoadAdapter to subclasses.
 */
package com.belrenor.coupon.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenor.coupon.activity.R;
import com.belrenor.protocol.image.ImageProtocol;
import com.belrenor.protocol.json.BankCouponDetail;
import com.belrenor.protocol.json.Bean;
import com.belrenor.protocol.json.CouponDetail;
import com.belrenor.protocol.json.DetailRef;
import com.belrenor.protocol.json.GroupDetail;
import com.belrenor.protocol.json.Ticket;

/**
 * Lists saved favourites of every type (a Bean of DetailRefs): shops (types 0 and 1), group
 * deals (2), bank offers (3) and coupons (4), one row each.
 */
public abstract class CompatibleDownloadAdapter extends JsonBeanDownLoadAdapter {

	public CompatibleDownloadAdapter(Bean bean) {
		super(null, bean);
	}

	@Override
	public View getView(int position) {
		// A new row is inflated on every call; no view is reused.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.favorite_item, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView desc = (TextView) view.findViewById(R.id.desc);
		String image = null;
		DetailRef ref = (DetailRef) getItem(position);
		// Every type other than 2, 3 and 4 is read as a CouponDetail, which covers shop types 0
		// and 1.
		switch (ref.type) {
		case 2:
			GroupDetail group = (GroupDetail) ref.detail;
			name.setText(group.title);
			desc.setText(group.website);
			image = group.image;
			break;
		case 3:
			BankCouponDetail bank = (BankCouponDetail) ref.detail;
			name.setText(bank.getBank());
			desc.setText(bank.discount);
			// Bank offers and shops set no image, so their image view keeps whatever the layout
			// gives it.
			break;
		case 4:
			Ticket ticket = (Ticket) ref.detail;
			name.setText(ticket.title);
			desc.setText(ticket.shopName);
			// The same address the coupon's picture is saved under (see FileUtil.deleteTicketImage).
			image = "http://www.coupons.example/vlife/image?id=" + ticket.id;
			break;
		default:
			CouponDetail shop = (CouponDetail) ref.detail;
			name.setText(shop.name);
			desc.setText(shop.address);
		}
		if (image != null) {
			// The request is started only for types 2 and 4 and is handed the row's image view to
			// fill.
			new ImageProtocol(getContext(), image).startTrans((ImageView) view.findViewById(R.id.image));
		}
		return view;
	}
}
