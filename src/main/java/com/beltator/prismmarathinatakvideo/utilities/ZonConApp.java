/*
 * Plain data holder of five public, mutable string fields, each null until assigned.
 */
package com.beltator.prismmarathinatakvideo.utilities;

public class ZonConApp {
    public String name;
    public String extra1;
    public String extra2;
    public String urlDownload;
    public String urlIcon;
}
