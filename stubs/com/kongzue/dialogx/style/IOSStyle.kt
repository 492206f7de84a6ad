// Stand-in for DialogX's iOS style module (com.kongzue.dialogx.style.IOSStyle), which no registry
// reachable here serves: an open style that hands every look on to DialogX's own MaterialStyle.
package com.kongzue.dialogx.style

/**
 * Dialogs take MaterialStyle's look here, unlike DialogX's IOSStyle, which has its own iOS-like
 * layouts.
 */
open class IOSStyle : MaterialStyle()
