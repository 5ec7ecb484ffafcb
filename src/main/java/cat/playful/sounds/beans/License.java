package cat.playful.sounds.beans;

/**
 * A third-party library as the licences screen shows it; null fields are left out of its row.
 */
public class License {

    private String name;
    private String copyright;
    private String license;
    private String url;

    public License(String name, String copyright, String license, String url) {
        this.name = name;
        this.copyright = copyright;
        this.license = license;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getLicense() {
        return license;
    }

    public String getUrl() {
        return url;
    }
}
