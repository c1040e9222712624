package com.viewpagerindicator;

/**
 * Stand-in for ViewPagerIndicator's (2.x) TitleProvider: the pager adapter names its pages for
 * {@link TitlePageIndicatorExl}.
 */
public interface TitleProvider {
    String getTitle(int position);
}
