package com.alravik.android.news.staticvalues;

public class FrontLayout {

  /**
   * FrontLayout
   */
  public enum FrontLayoutType {
    NONE(""),
    ONE_UP("Tablet 1 Up"),
    HORIZONTAL_FOUR("Tablet Horizontal 4"),
    MUG_SHOT("Tablet Mug Shot"),
    VERTICAL_TWO("Tablet Vertical 2"),
    FIVE_UP("Tablet 5 Up"),
    SMALL_HERO("Mobile Small Hero"),
    TALL_HERO("Mobile Tall Hero"),
    POPULAR("popular");


    /**
     * name _ in _ remote _ config
     */
    private final String nameInRemoteConfig;

    /**
     * @param nameInRemoteConfig
     */
    FrontLayoutType(String nameInRemoteConfig) {
      this.nameInRemoteConfig = nameInRemoteConfig;
    }


    public String getNameInRemoteConfig() {
      return this.nameInRemoteConfig;
    }


    /**
     * @param nameInFrontLayoutType 
     * @return instance of FrontLayoutType, or the default when no name matches
     */
    public static FrontLayoutType getByNameInRemoteConfig(final String nameInFrontLayoutType) {
      // A null or empty name gives HORIZONTAL_FOUR, not NONE, even though NONE's remote name is
      // empty.
      if (null == nameInFrontLayoutType || "".equals(nameInFrontLayoutType)) {
        return getDefault();
      }

      // The match is exact and case-sensitive; "popular" would not match "Popular".
      for (final FrontLayoutType layoutType : FrontLayoutType.values()) {
        if (nameInFrontLayoutType.equals(layoutType.getNameInRemoteConfig())) {
          return layoutType;
        }
      }

      return getDefault();
    }


    /**
     * Layout type for one column: TALL_HERO when named, otherwise SMALL_HERO
     *
     * @param nameInFrontLayoutType
     * 
     * @return instance of FrontLayoutType
     */
    public static FrontLayoutType getByNameInRemoteConfigForOneColumn(final String nameInFrontLayoutType) {
      // In one column only TALL_HERO is honoured; every other name, including other valid layouts,
      // becomes SMALL_HERO.
      if (null == nameInFrontLayoutType 
          || "".equals(nameInFrontLayoutType) 
          || !nameInFrontLayoutType.equals(TALL_HERO.getNameInRemoteConfig())) {
        // default to small hero
        return SMALL_HERO;
      }

      return TALL_HERO;
    }


    public static FrontLayoutType getDefault() {
      return FrontLayoutType.HORIZONTAL_FOUR;
    }
  }

}
