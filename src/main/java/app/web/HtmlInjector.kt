/*
 * Rewrites HTML strings for display. wrapHtml makes sure there is a document shell with html, head
 * and body, and the inject methods place a script tag at the start of head or just before its
 * close.
 */
package app.web

object HtmlInjector {

    @JvmStatic
    fun wrapHtml(source: String): String {
        var html: String = source
        // Normalize the case of the structural tags so the checks below match
        for (element in arrayOf("<html", "<head", "</head>", "<body", "</body>", "</html>")) {
            html = html.replace(element, element, true)
        }
        // A bare fragment such as <p>Hi</p> becomes a full page with a non-zoomable viewport and a
        // centered body with no margin.
        if (!html.contains("<html")) {
            html =
                ("<!DOCTYPE html><html><head>"
                    + "<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>"
                    + "</head><body style=\"text-align:center;margin:0\">"
                    + html) + "</body></html>"
        }
        // Supplies the </head> anchor that insertIntoHead needs when the input has a body but no
        // head.
        if (!html.contains("</head>")) {
            html = html.replace("<body", "<head></head><body")
        }
        return html
    }

    @JvmStatic
    private fun insertIntoHead(html: String, content: String, inHead: Boolean): String {
        var html: String = html
        if (inHead) {
            // The \b keeps <header> from matching. Escaping stops a $ or \ in the script from
            // being read as a group reference.
            html = html.replace("(<head\\b[^>]*>)".toRegex(), "$1" + Regex.escapeReplacement(content))
        } else {
            html = html.replace("</head>", "$content</head>")
        }
        // If no anchor matched, the content goes at the very start or end of the string.
        if (!html.contains(content)) {
            html = if (inHead) (content + html) else (html + content)
        }
        return html
    }

    @JvmStatic
    fun injectScript(source: String, scriptContent: String, inHead: Boolean): String {
        return insertIntoHead(source, "<script>$scriptContent</script>", inHead)
    }

    @JvmStatic
    fun injectScriptUrl(source: String, scriptUrl: String, inHead: Boolean): String {
        return insertIntoHead(source, "<script src=\"$scriptUrl\"></script>", inHead)
    }
}
