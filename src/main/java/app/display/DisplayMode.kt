package app.display

/** The screen layout of a section; the section's own [model.SectionLayout], whose ordinal travels in EXTRA_SCROLL_TYPE. */
typealias DisplayMode = model.SectionLayout
