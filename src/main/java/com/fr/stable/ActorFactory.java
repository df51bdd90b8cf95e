package com.fr.stable;

import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The actors by name: "page" views a template by pages; the modules register the others.
 */
public class ActorFactory {

    private static final Map<String, Actor> ACTORS = new HashMap<String, Actor>();

    private ActorFactory() {
    }

    public static void registerActor(String name, Actor actor) {
        ACTORS.put(name, actor);
    }

    public static Actor getActor(String name) {
        return ACTORS.get(name);
    }

    /**
     * @return the actor the request names by its op, the page actor when it names none
     */
    public static Actor getActor(HttpServletRequest req) {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        Actor actor = op == null ? null : ACTORS.get(op);
        return actor == null ? ACTORS.get("page") : actor;
    }
}
