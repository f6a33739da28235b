package com.evtatec.atk.math.widget.listener;

/** The math view changed size. */
public interface OnConfigurationChangedListener
{
  void configurationChanged();
}
