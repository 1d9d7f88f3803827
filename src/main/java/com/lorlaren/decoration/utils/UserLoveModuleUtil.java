/*
 * Both operate methods share one flow: check the local set to choose add or remove, log an
 * analytics event, send the request, and let an anonymous FavObserver apply the reply. The
 * direction comes from local state, but the stored state, the count and the icon afterwards all
 * follow the server's FavoriteResult. Any failure only shows a toast and changes nothing locally.
 */
package com.lorlaren.decoration.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.bean.FavoriteResult;
import com.lorlaren.decoration.bean.Photo;
import com.lorlaren.decoration.callback.CountMap;
import com.lorlaren.decoration.callback.ScoreMap;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.adapter.DecorationCaseAdapter;
import com.lorlaren.decoration.pages.adapter.ImageGridAdapter;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;

/**
 * Favourite taps (the user is logged in): toggles the favourite on the server, then updates the
 * local favourite ids, the row's count and icon, and posts the new count (CountMap for cases,
 * ScoreMap for photos) so that every open list shows it.
 */
public class UserLoveModuleUtil {

    public static void operateCaseFav(final Context context, final View favView, final DecorationCaseAdapter adapter,
                                      int position, String pageId) {
        final DecorationCase item = adapter.getItem(position);
        final String id = item.getId();
        // An id missing from the local set always produces an add request, and one that is present
        // always produces a remove request.
        boolean add = !SubjectLoveSPUtil.isSubjectLoved(context, id);
        // The event is logged before the request is sent, so it is recorded even when the request
        // later fails.
        track(add ? "case_fav_add" : "case_fav_remove", pageId, id);
        DecorationBiz.getInstance(context).favoriteSubject(id, add, new FavObserver(context) {
            @Override
            void onFavChanged(FavoriteResult result) {
                // The state is taken from result.isFavorite rather than from add, so local state
                // matches whatever the server reports.
                SubjectLoveSPUtil.setSubjectLoved(context, id, result.isFavorite());
                item.setFavorite_num(result.getFavorite_num());
                setIcon(favView, result.isFavorite());
                // The rows are redrawn so that the new count on the case appears.
                adapter.notifyDataSetChanged();
                Map<String, Integer> counts = new HashMap<String, Integer>();
                counts.put(id, result.getFavorite_num());
                // A one-entry map keyed by the case id, such as {"12": 35}, lets every open list
                // update just that row.
                EventBus.getDefault().post(new CountMap(counts));
            }
        });
    }

    public static void operatePhotoFav(final Context context, final View favView, final ImageGridAdapter adapter,
                                       int position, String pageId) {
        final Photo photo = adapter.getDataList().get(position);
        final String id = photo.getPhoto_id();
        boolean add = !SubjectLoveSPUtil.isPhotoLoved(context, id);
        track(add ? "photo_fav_add" : "photo_fav_remove", pageId, id);
        DecorationBiz.getInstance(context).favoritePhoto(id, add, new FavObserver(context) {
            @Override
            void onFavChanged(FavoriteResult result) {
                SubjectLoveSPUtil.setPhotoLoved(context, id, result.isFavorite());
                // The photo count is kept as text, so 35 becomes "35".
                photo.setPhoto_fav_nums(String.valueOf(result.getFavorite_num()));
                setIcon(favView, result.isFavorite());
                Map<String, Integer> counts = new HashMap<String, Integer>();
                counts.put(id, result.getFavorite_num());
                // Photos post a ScoreMap where cases post a CountMap, so subscribers can tell the
                // two apart.
                EventBus.getDefault().post(new ScoreMap(counts));
            }
        });
    }

    private static void setIcon(View favView, boolean loved) {
        // Only an ImageView gets the new icon, and any other view is left unchanged.
        if (favView instanceof ImageView) {
            ((ImageView) favView).setImageResource(loved ? R.mipmap.shoucangyou : R.mipmap.shoucang_wu);
        }
    }

    private static void track(String event, String pageId, String id) {
        AnalyEventMap map = new AnalyEventMap();
        map.put("id", id);
        AnalyzeAgent.getInstance().onCustomEvent(event, pageId, map);
    }

    private abstract static class FavObserver implements Observer<BaseResponse<FavoriteResult>> {
        /**
         * The context is kept only for the toasts in onError and onNext.
         */
        private final Context context;

        FavObserver(Context context) {
            this.context = context;
        }

        abstract void onFavChanged(FavoriteResult result);

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            ToastView.showNetWorkExceptionAutoDissmiss(context.getApplicationContext(), e);
        }

        @Override
        public void onNext(BaseResponse<FavoriteResult> response) {
            // A null data counts as a failure even when the code is "1000", so onFavChanged never
            // receives null.
            if ("1000".equals(response.getCode()) && response.getData() != null) {
                onFavChanged(response.getData());
            } else {
                ToastView.showAutoDismiss(context, response.getDescription());
            }
        }
    }
}
