/*
 * Turns an IndexTab's tab configuration into what the bottom tab bar shows: titles, text colors,
 * the bar background and each tab's icon. The constructor picks one TabBean. The getters check
 * hasDataAtPosition, so a missing bean, list or item falls back to the default titles, colors and
 * icons in the static tables keyed by BOTTOM_INDEX through BOTTOM_MINE. Icons and backgrounds
 * given as URLs load through Glide and are applied in callbacks when each load finishes. Normal
 * and selected icons are cached per position in two arrays, and the state-list icon is built once
 * both slots are filled.
 */
package com.miui.miuibbs.business.maintab.newtablayout;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.miui.miuibbs.BbsApplication;
import com.miui.miuibbs.R;
import com.miui.miuibbs.util.CollectionUtils;
import com.miui.miuibbs.util.FormatUtil;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.util.PxUtil;
import com.miui.miuibbs.util.StringUtils;

/**
 * 将底部Tab 相关处理放在这里处理
 * Bean 类生成一个 handler 这样在 class 中方便处理
 */
public class IndexTabHandler {
    /**
     * Default normal icons, keyed by tab position 0 to 4. They are used when the server gives no
     * item or no icon for that position.
     */
    private static SparseArray<Integer> sDefaultTabIconNormalResource = CollectionUtils.newSparseArray();
    /**
     * Default selected icons under the same keys. getDefaultGlobalTabIconDrawable pairs them with
     * the normal ones.
     */
    private static SparseArray<Integer> sDefaultTabIconSelectedResource = CollectionUtils.newSparseArray();
    /**
     * Default title strings under the same keys. getTitle uses them when the item or its text is
     * missing.
     */
    private static SparseArray<Integer> sDefaultTabTitleResource = CollectionUtils.newSparseArray();

    public static final int BOTTOM_INDEX = 0;
    public static final int BOTTOM_FORUM = 1;
    public static final int BOTTOM_ANSWER = 2;
    public static final int BOTTOM_RECENT = 3;
    public static final int BOTTOM_MINE = 4;

    /**
     * Size of the icon cache arrays, so positions passed to the icon loaders must be below 5.
     */
    public static final int ITEM_COUNTS = 5; //数据Size


    static {
        sDefaultTabIconNormalResource.put(BOTTOM_INDEX,R.drawable.icon_bottom_tab_index_normal);
        sDefaultTabIconNormalResource.put(BOTTOM_FORUM,R.drawable.icon_bottom_tab_forum_normal);
        sDefaultTabIconNormalResource.put(BOTTOM_ANSWER,R.drawable.icon_bottom_tab_answer_normal);
        sDefaultTabIconNormalResource.put(BOTTOM_RECENT,R.drawable.icon_bottom_tab_recent_normal);
        sDefaultTabIconNormalResource.put(BOTTOM_MINE,R.drawable.icon_bottom_tab_mine_normal);

        sDefaultTabIconSelectedResource.put(BOTTOM_INDEX,R.drawable.icon_bottom_tab_index_selected);
        sDefaultTabIconSelectedResource.put(BOTTOM_FORUM,R.drawable.icon_bottom_tab_forum_selected);
        sDefaultTabIconSelectedResource.put(BOTTOM_ANSWER,R.drawable.icon_bottom_tab_answer_selected);
        sDefaultTabIconSelectedResource.put(BOTTOM_RECENT,R.drawable.icon_bottom_tab_recent_selected);
        sDefaultTabIconSelectedResource.put(BOTTOM_MINE,R.drawable.icon_bottom_tab_mine_selected);


        sDefaultTabTitleResource.put(BOTTOM_INDEX,R.string.main_tab_index);
        sDefaultTabTitleResource.put(BOTTOM_FORUM,R.string.main_tab_forum);
        sDefaultTabTitleResource.put(BOTTOM_ANSWER,R.string.main_tab_answer);
        sDefaultTabTitleResource.put(BOTTOM_RECENT,R.string.main_tab_recent);
        sDefaultTabTitleResource.put(BOTTOM_MINE,R.string.main_tab_mine);
    }

    /**
     * The chosen configuration. It stays null when the constructor gets null or both variants are
     * null, and then every getter returns its default.
     */
    private TabBean mTabBean; //当前的数据

    //临时保存的数据写这里
    private Drawable[] mNormalIconDrawables = new Drawable[ITEM_COUNTS];
    /**
     * Per-position caches for the normal icon (above) and the selected icon. A null slot means
     * that image has not loaded yet, and the pair is combined only once both slots are set.
     */
    private Drawable[] mSelectedIconDrawables = new Drawable[ITEM_COUNTS];


    
    /**
     * Picks small only when PxUtil.isNeedUseSmallResource() is true and small exists, otherwise
     * normal. If normal is null too, it falls back to small, so a small-only config is used even
     * on normal screens.
     */
    public IndexTabHandler(IndexTab indexTab) {
        super();
        if(indexTab != null){
            if(PxUtil.isNeedUseSmallResource() && indexTab.small != null) {
                mTabBean = indexTab.small; //小屏幕取small
            }else if(indexTab.normal != null) {
                mTabBean = indexTab.normal;
            }

            if(mTabBean== null) { //进行空兼容处理
                mTabBean = indexTab.small;
            }
        }
    }



    /**
     * Number of server tab items, or 0 when the bean or its list is missing. This can differ from
     * ITEM_COUNTS.
     */
    public int getDataLength(){
        return mTabBean != null && mTabBean.tabList != null ? mTabBean.tabList.size() : 0;
    }

    /**
     * TAG 的图标展示
     * @param imageView 当前要进行设置的view
     * @param position 当前的位置
     */
    public void loadTabDrawable(final ImageView imageView, final int position){
        // Does nothing for a null view, missing data, a position at or past the list size, or an
        // item with an empty icon.
        if(imageView == null || mTabBean == null || mTabBean.tabList == null || position >= mTabBean.tabList.size()) {
            return;
        }
        TabBean.TabItem tTabItem = mTabBean.tabList.get(position);
        if(tTabItem == null || StringUtils.isEmpty(tTabItem.icon)) {
            return;
        }
        // Sets the loaded icon as the view's background rather than its image, with no selected
        // variant and no caching, unlike loadGlobalDrawable.
        loadBackground(imageView,tTabItem.icon);
    }



    /**
     * 获取导航Tag 的 Url 数据
     * @param position 当前的位置
     * @return 如果获取不到返回空 ""
     */
    public String getJumpUrl(int position){
        // Returns an empty string when the position has no item. An existing item's url is
        // returned as it is, even if null.
        return hasDataAtPosition(position) ? mTabBean.tabList.get(position).url :  "";
    }

    /**
     * 获取 Tag 是否有新消息 所以这里我直接这样写，因为有 NPE 的风险，所以我这里获取到直接判断 防止出现 NPE
     * @param position 当前的位置 默认返回 false
     */
    public boolean hasNewMessage(int position){
        // False for any position without an item, otherwise the item's red flag.
        return hasDataAtPosition(position) ? mTabBean.tabList.get(position).red : false;
    }


    /**
     * 修改 Tab 名称
     * @return 如果没有取到 返回默认的值
     */
    public String getTitle(int position){

        // Uses the server text only when it is non-empty. Otherwise it reads the default title
        // from sDefaultTabTitleResource, which holds entries for positions 0 to 4.
        return hasDataAtPosition(position) && StringUtils.notEmpty(mTabBean.tabList.get(position).text) ? mTabBean.tabList.get(position).text :
                BbsApplication.getContext().getString(sDefaultTabTitleResource.get(position));

    }

    /**
     * 修改 TAG背景图片的
     */
    public void setBackground(View view){
        // Does nothing when there is no bean or tabBackground is empty.
        if (mTabBean == null || StringUtils.isEmpty(mTabBean.tabBackground)) {
            return;
        }
        String tBackground = mTabBean.tabBackground;
        // A value starting with '#' is parsed as a color, e.g. "#FFFFFF" sets white. A value
        // containing "http" is loaded as an image. Any other string leaves the view unchanged.
        if (tBackground.startsWith("#")){
            view.setBackgroundColor(Color.parseColor(tBackground));
        }else if(tBackground.contains("http")) {
            loadBackground(view,tBackground);
        }
    }


    /**
     * 获取 Tag 的文本 颜色选择器
     */
    public ColorStateList getTabItemTextColor(int position) {
        int tNormalColor = getTitleNormalColor(position);
        int tSelectedColor = getTitleSelectedColor(position);

        // ColorStateList picks the first state set that matches, so the selected entry must come
        // before the empty set, which matches every state. With the order swapped, the normal
        // color would always show.
        int[] colors = new int[] { tSelectedColor, tNormalColor };
        int[][] states = new int[2][];
        states[0] = new int[] { android.R.attr.state_selected };
        states[1] = new int[] {};
        return new ColorStateList(states, colors);
    }

    /**
     * 得到 TitleNormalColor 颜色
     * @return 获取不到 默认一个色值
     */
    public int getTitleNormalColor(int position){
        // The default is color_black_55, replaced by the item's color string when parseColor can
        // read it.
        int s = BbsApplication.getContext().getResources().getColor(R.color.color_black_55);
        if(hasDataAtPosition(position)) {
            return parseColor(mTabBean.tabList.get(position).color,s);
        }
        return s;
    }

    /**
     * 得到 TitleSelectedColor 颜色
     */
    public int getTitleSelectedColor(int position){
        // Same fallback as the normal color, but with color_main and the item's activeColor.
        int s = BbsApplication.getContext().getResources().getColor(R.color.color_main);
        if(hasDataAtPosition(position)) {
            s = parseColor(mTabBean.tabList.get(position).activeColor,s);
        }
        return s;
    }

    /**
     * 限制 Color 获取 方便使用
     * @param colorStr 色值
     * @param defaultColor 默认色值 获取不到取这个
     * @return 直接返回需要的色值
     */
    private int parseColor(String colorStr, int defaultColor) {
        // Only the '#' and '0x' prefixes are read. For example "#FF0000" gives opaque red
        // 0xFFFF0000 through Color.parseColor, while "red" or an empty string returns defaultColor
        // unchanged. The '0x' form goes to FormatUtil.parseInt with radix 16.
        if(!StringUtils.isEmpty(colorStr)) {
            if(colorStr.startsWith("#")) {
                defaultColor =  Color.parseColor(colorStr);
            }else if(colorStr.startsWith("0x")) {
                defaultColor = FormatUtil.parseInt(colorStr,16);
            }
        }
        return defaultColor;
    }

    /**
     * 判断当前的第几条的数据是否可用
     * @return 数据是否可用
     */
    private boolean hasDataAtPosition(int position) {
        // Checks the upper bound of the list and that the item itself is non-null.
        return  mTabBean != null && mTabBean.tabList != null && position < mTabBean.tabList.size() && mTabBean.tabList.get(position) != null;
    }

    /**
     * 加载图片背景
     */
    private void loadBackground(final View view,  String imageUrl){
        if(!StringUtils.isEmpty(imageUrl)) {
            // Loads through the application context, so the request is not tied to an activity.
            // The callback keeps the view and sets the image as its background only when a
            // non-null resource arrives.
            Glide.with(BbsApplication.getContext()).load(imageUrl).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    if (resource != null) {
                        view.setBackground(resource);
                    }
                }
            });
        }
    }


    /**
     * 配置图标的背景 传递到 view 中
     */
    public void loadGlobalDrawable(final ImageView imageView, final int position){
        if(imageView == null) {
            return;
        }

        // 使用默认的背景的处理的需求
        if(!hasDataAtPosition(position)) {
           // With no item at this position, the bundled state-list icon for the position is used.
           imageView.setBackground(getDefaultGlobalTabIconDrawable(position));
            return;
        }


        // 接下去成立的条件都是 服务端对这个TAG有设置
        TabBean.TabItem tTabItem = mTabBean.tabList.get(position);
        // 没有 icon
        if(tTabItem == null || StringUtils.isEmpty(tTabItem.icon)) {
            // An item without an icon also gets the default icon, even if its activeIcon is set.
            imageView.setBackground(getDefaultGlobalTabIconDrawable(position));
            return;
        }


        // 有 icon
        loadGlobalIconFromServer(imageView, tTabItem,position);
    }

    /**
     * 创建一个系统的图标 主要做了容错
     * @param position 当前的位置
     */
    private Drawable getDefaultGlobalTabIconDrawable(int position){
        // Builds a new StateListDrawable from the default normal and selected resources for this
        // position. Only positions 0 to 4 have entries.
        Resources tRes = BbsApplication.getContext().getResources();
        Drawable tDrawable = createTabIcon(tRes.getDrawable(sDefaultTabIconNormalResource.get(position)),
                tRes.getDrawable(sDefaultTabIconSelectedResource.get(position)));
        return tDrawable;
    }

    /**
     * 创建图标的选择器
     *
     * @param normalDrawable        正常情况 图标
     * @param selectedDrawable      被选择 后图标
     */
    private StateListDrawable createTabIcon(Drawable normalDrawable, Drawable selectedDrawable) {
        // StateListDrawable uses the first matching state set. Pressed and selected show the
        // selected image, and the empty set, placed last, catches every other state. With the
        // empty set first, the selected image would never show.
        final StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, selectedDrawable);
        drawable.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
        drawable.addState(new int[] {}, normalDrawable);
        return drawable;
    }


    /**
     * 这里直接处理图标获取的图标
     */
    private void loadGlobalIconFromServer(final ImageView imageView, final TabBean.TabItem item, final int position) {
        // GIF icons go to a path that loads only the normal icon. Other formats load both the
        // normal and the active icon.
        if (ImageUtils.isGif(item.icon)) {
            loadGlobalGifImage(imageView, item, position);
        } else {
            loadGlobalImageFromServer(imageView, item, position);
        }
    }

    /**
     * 普通的图片处理
     */
    private void loadGlobalImageFromServer(final ImageView imageView, final TabBean.TabItem item, final int position) {

        // 获取当前的ICON 图标
        if (mNormalIconDrawables[position] == null) {
            // Runs only while the normal slot is empty, so later calls for the same position reuse
            // the cache and start no new load.
            Glide.with(BbsApplication.getContext())
                    .load(item.icon)
                    .crossFade()
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            if (resource == null) {
                                // On a null resource the default icon is shown instead.
                                imageView.setBackground(getDefaultGlobalTabIconDrawable(position));
                            } else {
                                mNormalIconDrawables[position] = resource;
                                // Without an activeIcon, the normal image doubles as the selected
                                // one, so this callback can build the state list on its own.
                                if (StringUtils.isEmpty(item.activeIcon)) {
                                    mSelectedIconDrawables[position] = resource;
                                }
                                // Builds the state list only if the selected image is already
                                // cached. Otherwise the activeIcon callback builds it when its
                                // load finishes, so whichever load completes second applies the
                                // icon.
                                if (mSelectedIconDrawables[position] != null) {
                                    Drawable tDrawable = createTabIcon(mNormalIconDrawables[position], mSelectedIconDrawables[position]);
                                    imageView.setBackground(tDrawable);
                                }
                            }
                        }
                    });
        }


        if (mSelectedIconDrawables[position] == null) {
            if (StringUtils.notEmpty(item.activeIcon)) {
                Glide.with(BbsApplication.getContext())
                        .load(item.activeIcon)
                        .fitCenter()
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                if (resource == null) {
                                    imageView.setBackground(getDefaultGlobalTabIconDrawable(position));
                                } else {
                                    mSelectedIconDrawables[position] = resource;
                                    // Mirrors the normal callback: the pair is applied only if the
                                    // normal image is already cached.
                                    if (mNormalIconDrawables[position] != null) {
                                        Drawable tDrawable = createTabIcon(mNormalIconDrawables[position], mSelectedIconDrawables[position]);
                                        imageView.setBackground(tDrawable);
                                    }
                                }
                            }
                        });
            } else {
                // This copies the normal slot as it is now, which is null until its load
                // completes. The normal callback then fills this slot too when there is no
                // activeIcon.
                mSelectedIconDrawables[position] = mNormalIconDrawables[position];
            }
        }
    }

    /**
     * gif 的动画
     */
    private void loadGlobalGifImage(final ImageView imageView, final TabBean.TabItem item, final int position) {

        // For GIFs only the normal slot is filled, and the icon is set directly with no selected
        // variant, so selection does not change it.
        if (mNormalIconDrawables[position] == null) {
            Glide.with(BbsApplication.getContext())
                    .load(item.icon)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            if (resource == null) {
                                getDefaultGlobalTabIconDrawable(position);
                            } else {
                                mNormalIconDrawables[position] = resource;
                                // stop() halts the GIF animation, so the tab shows the image
                                // without animating.
                                resource.stop();
                                if (mNormalIconDrawables[position] != null) {
                                    imageView.setBackground(resource);
                                }
                            }
                        }
                    });
        }
    }
}
