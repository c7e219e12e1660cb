/*
 * Plain holder of one banner's fields, each kept as a string exactly as set.
 */
package in.pay2all.Banners;

/**
 * One banner from the profile reply's "banner" array.
 */
public class BannersItems {
    /**
     * Only banner has a getter. It starts as an empty string, so getBanner returns "" rather than
     * null until setBanner is called. The other fields stay null until set.
     */
    String id, banner = "", banner_title, banner_sub_title, url, company_id, active, expire_at, created_at, updated_at;

    public String getBanner() {
        return banner;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setBanner_title(String banner_title) {
        this.banner_title = banner_title;
    }

    public void setBanner_sub_title(String banner_sub_title) {
        this.banner_sub_title = banner_sub_title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setExpire_at(String expire_at) {
        this.expire_at = expire_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
