/*
 * Binds a list of Comment entries to list rows that show the author's name, the text, the
 * formatted creation time, a read-only star rating, an optional reply block and a strip of
 * pictures. Each row is inflated once, and its child views are cached in a ViewHolder stored as
 * the row's tag, so a recycled row is only rebound with new data. On every bind the picture strip
 * is rebuilt from the comment's JSON picture array, which Fromjson parses into CommentPicList
 * entries.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.Comment;
import com.dalnovik.mm.entity.CommentPicList;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;

public class CommentAdapter extends BaseAdapter{
	Context mContext;
	List<Comment> listdatas;
	public CommentAdapter(Context context,List<Comment> list){
		this.mContext=context;
		this.listdatas=list;
	}

	@Override
	public int getCount() {
		return listdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return  listdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the comment's own mId, so ids follow the data rather than the position.
		return listdatas.get(position).mId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();	
			convertView=LayoutInflater.from(mContext).inflate(R.layout.comment_list_item, null);
			holder.iv_user=(ImageView) convertView.findViewById(R.id.iv_user);
			holder.tv_user_name=(TextView) convertView.findViewById(R.id.tv_user_name);
			holder.mRating=(RatingBar) convertView.findViewById(R.id.mRatingBar);
			holder.tv_comment=(TextView) convertView.findViewById(R.id.tv_comment);
			holder.lin_piclist=(LinearLayout) convertView.findViewById(R.id.lin_piclist);
			holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
			holder.lin_reply=(LinearLayout) convertView.findViewById(R.id.lin_reply);
			holder.tv_replycontent=(TextView) convertView.findViewById(R.id.tv_replycontent);
	    	holder.lin_gallery=(LinearLayout) convertView.findViewById(R.id.id_gallery);

			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv_user_name.setText(listdatas.get(position).mUserName);
		holder.tv_comment.setText(listdatas.get(position).mInfo);
		String date=listdatas.get(position).mCreateTime;
	     holder.tv_date.setText(MyUtils.formatDateTime(date));
	    // The bar is reset to five read-only stars on each bind, and mStar then only sets how many
	    // of them are filled.
	    holder.mRating.setNumStars(5);
        holder.mRating.setIsIndicator(true);
        holder.mRating.setRating(listdatas.get(position).mStar);  
        String reply=listdatas.get(position).mReplyContent;
        // The reply block is shown only when the text is non-empty and is not the literal string
        // "null". Otherwise it is set to GONE so it takes no space, and a recycled row never keeps
        // another comment's reply.
        if(!TextUtils.isEmpty(reply)&&!reply.equals("null")){
        	holder.lin_reply.setVisibility(View.VISIBLE);
        	holder.tv_replycontent.setText(reply);
        }else{
        	holder.lin_reply.setVisibility(View.GONE);
        }
        // The avatar is always the bundled default drawable, and nothing here loads a per-user
        // image.
        holder.iv_user.setImageResource(R.drawable.user);
        JSONArray jsonarr=listdatas.get(position).mPiclist;
         Fromjson json=new Fromjson();      
         List<CommentPicList> piclist=json.getCommentPicList(jsonarr);       
        // a recycled row still holds the pictures of its previous comment
        holder.lin_gallery.removeAllViews();
        if(piclist.size()>0){ 
        	   for (int i = 0; i < piclist.size(); i++) {
            	   // Each thumbnail is inflated against the gallery as parent but not attached, so
            	   // it gets that parent's layout params before being added explicitly. A picture
            	   // with an empty URL still adds its cell, just without a loaded image.
            	   View view = LayoutInflater.from(mContext)
            			   .inflate(R.layout.activity_index_gallery_item, holder.lin_gallery, false);
            	   ImageView img=(ImageView) view.findViewById(R.id.id_index_gallery_item_image);
            	   String imgurl=piclist.get(i).mPicUrl;
            	   if(!TextUtils.isEmpty(imgurl)){
          			 imgurl=	Constant.BindImgurl(imgurl, "_400x400.jpg");
          			 ImageLoader.getInstance().displayImage(imgurl, img,MyUtils.options(2, true,false));
          		  }	
            	   holder.lin_gallery.addView(view);
        	   }					
        }
		
            
		return convertView;
	}
   /**
    * Holds the child views found once at inflation, so recycled rows skip the findViewById
    * lookups.
    */
   class ViewHolder{
	   ImageView iv_user;
	   TextView tv_user_name;
	   RatingBar mRating;
	   TextView tv_comment;
	   LinearLayout lin_piclist;
       TextView tv_date;
       LinearLayout lin_reply;
       TextView tv_replycontent;
       LinearLayout lin_gallery;
   }
}
