/*
 * Static factories build hard-coded lists of model objects for screens to display, reading no
 * input and sharing no state between calls. Each method allocates a new ArrayList on every call,
 * so a caller can add to or remove from its result without changing what later calls return. The
 * entries mix display text, image URL strings and drawable resource ids from R. Some lists are
 * deliberately degenerate: getHotData is empty and getNoDataEntity holds one blank HotModel.
 */
package com.zaltevia.shell.model;

import com.zaltevia.shell.R;

import java.util.ArrayList;
import java.util.List;

public class ModelUtil {
    public static List<CityModel> getCityDatas(){
        // Eleven CityModel entries in a fixed order; code that picks a city by index depends on
        // this order, so inserting a name shifts every later position by one.
        List<CityModel> adList=new ArrayList<>();
        adList.add(new CityModel("北京"));
        adList.add(new CityModel("上海"));
        adList.add(new CityModel("成都"));
        adList.add(new CityModel("杭州"));
        adList.add(new CityModel("苏州"));
        adList.add(new CityModel("西安"));
        adList.add(new CityModel("重庆"));
        adList.add(new CityModel("南京"));
        adList.add(new CityModel("广州"));
        adList.add(new CityModel("无锡"));
        adList.add(new CityModel("芜湖"));

        return adList;

    }
    /**
     * Nine CityModel entries whose first name is the same string as the last entry of
     * getCityDatas, followed by eight further names in fixed order.
     */
    public static List<CityModel> getCityData(){
        List<CityModel> adList=new ArrayList<>();
        adList.add(new CityModel("芜湖"));
        adList.add(new CityModel("镜湖区"));
        adList.add(new CityModel("弋江区"));
        adList.add(new CityModel("鸠江区"));
        adList.add(new CityModel("三山区"));
        adList.add(new CityModel("无为县"));
        adList.add(new CityModel("繁昌县"));
        adList.add(new CityModel("南陵县"));
        adList.add(new CityModel("芜湖县"));

        return adList;

    }
    /**
     * Four image URL strings in display order; nothing here fetches them, so loading and
     * load-failure handling belong to whoever consumes the list.
     */
    public static List<String> getBannerData(){
        List<String> adList=new ArrayList<>();
        adList.add("http://img2.imgtn.bdimg.com/it/u=2850936076,2080165544&fm=206&gp=0.jpg");
        adList.add("http://img3.imgtn.bdimg.com/it/u=524208507,12616758&fm=206&gp=0.jpg");
        adList.add("http://img3.imgtn.bdimg.com/it/u=698582197,4250615262&fm=206&gp=0.jpg");
        adList.add("http://img5.imgtn.bdimg.com/it/u=1467751238,3257336851&fm=11&gp=0.jpg");
        return adList;
    }
    /**
     * Four category label constants kept public so other classes can compare against or display
     * exactly the same fixed text.
     */
    public static final String type_scenery="风景";
    public static final String type_animal="动物";
    public static final String type_plant="植物";
    public static final String type_building="建筑";

    /**
     * Eight TargModel labels, several of them identical, so code that matches items by label
     * rather than by position cannot tell those duplicates apart.
     */
    public static List<TargModel> getTargData(){
        List<TargModel> adList=new ArrayList<>();
        adList.add(new TargModel("小贝壳"));
        adList.add(new TargModel("小贝壳"));
        adList.add(new TargModel("小贝壳-C"));
        adList.add(new TargModel("小贝壳"));
        adList.add(new TargModel("小贝壳"));
        adList.add(new TargModel("小贝壳++"));
        adList.add(new TargModel("小贝壳"));
        adList.add(new TargModel("小贝壳#"));
        return adList;
    }
    public static List<OperateModel> getOperationData() {
        List<OperateModel> operationList = new ArrayList<>();
        // Every entry shares one image URL but has its own label and drawable id, so anything that
        // must distinguish entries has to use the label or drawable, never the URL.
        operationList.add(new OperateModel("http://img2.imgtn.bdimg.com/it/u=4081165325,36916497&fm=21&gp=0.jpg", "艺术培训", R.drawable.peixuns));
        operationList.add(new OperateModel("http://img2.imgtn.bdimg.com/it/u=4081165325,36916497&fm=21&gp=0.jpg", "体育竞技", R.drawable.jingji));
        operationList.add(new OperateModel("http://img2.imgtn.bdimg.com/it/u=4081165325,36916497&fm=21&gp=0.jpg", "科学实验", R.drawable.shiyan));
        operationList.add(new OperateModel("http://img2.imgtn.bdimg.com/it/u=4081165325,36916497&fm=21&gp=0.jpg", "少儿教育", R.drawable.jiaoyu));
        operationList.add(new OperateModel("http://img2.imgtn.bdimg.com/it/u=4081165325,36916497&fm=21&gp=0.jpg", "亲子服务", R.drawable.service));
        operationList.add(new OperateModel("http://img2.imgtn.bdimg.com/it/u=4081165325,36916497&fm=21&gp=0.jpg", "儿童摄影", R.drawable.sheying));
        operationList.add(new OperateModel("http://img2.imgtn.bdimg.com/it/u=4081165325,36916497&fm=21&gp=0.jpg", "亲子游乐", R.drawable.youle));
        operationList.add(new OperateModel("http://img2.imgtn.bdimg.com/it/u=4081165325,36916497&fm=21&gp=0.jpg", "应试教育", R.drawable.yingshi));

        return operationList;
    }

    public static List<HotRecomment> getHotData() {
        // Returns a new list that is always empty; callers that index into it or read its first
        // element must handle size zero.
        List<HotRecomment> operationList = new ArrayList<>();

        return operationList;
    }

    public static List<Article> getHot() {
        List<Article> operationList = new ArrayList<>();
        // Three Article objects are filled through setters rather than a constructor, so any field
        // not set here keeps whatever Article itself initialises it to.
        Article article = new Article();
        article.setTitle("撒地方师傅舒服撒地方撒发生的发生的发生的发生地方撒发生的发生地方撒");
        article.setArticleUrl("http://www.baidu.com");
        article.setBrowseQuantity(101);
        // This title image string holds three URLs joined by commas, so a consumer wanting
        // individual images must split on commas; the URLs themselves contain no literal commas
        // because theirs are percent-encoded.
        article.setTitleImage("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1494925907665&di=7fe821c67f727b179ee4e2cf46df886d&imgtype=0&src=http%3A%2F%2Fpic.58pic.com%2F58pic%2F12%2F21%2F22%2F54P58PICBkX.jpg,https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1494925907662&di=c661a0b8ca3d8da206faa637e40ddf6d&imgtype=0&src=http%3A%2F%2Fpic.58pic.com%2F58pic%2F13%2F20%2F45%2F08h58PICR7Y_1024.jpg,https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1494925907661&di=563cd9ab5416fb999deec04038bad18e&imgtype=0&src=http%3A%2F%2Fimg4.duitang.com%2Fuploads%2Fitem%2F201309%2F10%2F20130910151338_T4KRs.jpeg");
        Article article1 = new Article();
        article1.setTitle("收到了发生的假发假发；拉萨大家分了撒江东父老；上看到了；福建省来的发生的快捷方式地方");
        article1.setArticleUrl("http://www.baidu.com");
        // article1 gets no setTitleImage call, so consumers must cope with an article that has no
        // image set alongside ones that have one or three.
        article1.setBrowseQuantity(1001);


        Article article2 = new Article();
        article2.setTitle("圣诞节法律手段会计分录叫撒地方了；接撒对了；放假啊收到了发生劳动纠纷");
        article2.setArticleUrl("http://www.baidu.com");
        article2.setBrowseQuantity(3001);
        // A single URL with no comma, unlike the first article's three, so splitting on commas
        // yields one element here.
        article2.setTitleImage("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1494925907659&di=145a8147f26b103ccfd0a08ce1877d35&imgtype=0&src=http%3A%2F%2Fpic6.nipic.com%2F20100325%2F4010568_110424079016_2.jpg");

        // Articles are added in creation order, giving browse counts 101, 1001 and 3001 at
        // positions zero to two.
        operationList.add(article);
        operationList.add(article1);
        operationList.add(article2);


        return operationList;
    }

    public static List<Order> getOrderData() {
        List<Order> travelingList = new ArrayList<>();
        // Eight Order objects from the no-argument constructor, so every entry carries only
        // Order's default values and they differ only by identity.
        travelingList.add(new Order());
        travelingList.add(new Order());
        travelingList.add(new Order());
        travelingList.add(new Order());
        travelingList.add(new Order());
        travelingList.add(new Order());
        travelingList.add(new Order());
        travelingList.add(new Order());
        return travelingList;
    }

    public static List<HotMerchantModel> getHotMerchantData() {
        List<HotMerchantModel> travelingList = new ArrayList<>();
        // Eight entries that alternate between two titles, starting with the first, while all
        // share one image URL and the browse and comments strings "60" and "100".
        travelingList.add(new HotMerchantModel("http://img5.imgtn.bdimg.com/it/u=2769726205,1778838650&fm=21&gp=0.jpg","女宝宝有这4个特征，一定是个美人胚子，信不信你看看...","60","100"));
        travelingList.add(new HotMerchantModel("http://img5.imgtn.bdimg.com/it/u=2769726205,1778838650&fm=21&gp=0.jpg","芜湖9所省示范高中 今年自主招生启动","60","100"));
        travelingList.add(new HotMerchantModel("http://img5.imgtn.bdimg.com/it/u=2769726205,1778838650&fm=21&gp=0.jpg","女宝宝有这4个特征，一定是个美人胚子，信不信你看看...","60","100"));
        travelingList.add(new HotMerchantModel("http://img5.imgtn.bdimg.com/it/u=2769726205,1778838650&fm=21&gp=0.jpg","芜湖9所省示范高中 今年自主招生启动","60","100"));
        travelingList.add(new HotMerchantModel("http://img5.imgtn.bdimg.com/it/u=2769726205,1778838650&fm=21&gp=0.jpg","女宝宝有这4个特征，一定是个美人胚子，信不信你看看...","60","100"));
        travelingList.add(new HotMerchantModel("http://img5.imgtn.bdimg.com/it/u=2769726205,1778838650&fm=21&gp=0.jpg","芜湖9所省示范高中 今年自主招生启动","60","100"));
        travelingList.add(new HotMerchantModel("http://img5.imgtn.bdimg.com/it/u=2769726205,1778838650&fm=21&gp=0.jpg","女宝宝有这4个特征，一定是个美人胚子，信不信你看看...","60","100"));
        travelingList.add(new HotMerchantModel("http://img5.imgtn.bdimg.com/it/u=2769726205,1778838650&fm=21&gp=0.jpg","芜湖9所省示范高中 今年自主招生启动","60","100"));
        return travelingList;
    }

    // A list holding one empty entry, used when there is no data to show
    public static List<HotModel> getNoDataEntity(int screenHeight) {
        // The returned list always has exactly one element regardless of screenHeight, so an
        // adapter given it still has a row to draw when there is nothing real to show.
        List<HotModel> hotRecommend = new ArrayList<>();
        HotModel entity = new HotModel();
        // The single HotModel comes from the no-argument constructor, leaving every field at its
        // default.
        hotRecommend.add(entity);
        return hotRecommend;
    }
}
