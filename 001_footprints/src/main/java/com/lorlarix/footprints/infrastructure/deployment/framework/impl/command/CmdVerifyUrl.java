/*
 * Downloads a page from a URL and tests whether its whole text matches a regular expression,
 * publishing "true" or "false" as the results value. execute reads the response as UTF-8 line by
 * line, joins the lines, then applies the pattern. I/O failures, including failure to close the
 * reader, surface as DeploymentException.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CmdVerifyUrl extends DeploymentCommand {

    private String _url;
    private String _pattern;

    static {
        // Registers an instance under the class name as a prototype; createDeployCommand returns
        // new instances.
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(
                CmdVerifyUrl.class.getName(), new CmdVerifyUrl());
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public String getPattern() {
        return _pattern;
    }

    public void setPattern(String pattern) {
        this._pattern = pattern;
    }


    @Override
    public void setParameters(Map<String, Object> parameters) {
        setUrl((String) parameters.get("url"));
        setPattern((String) parameters.get("pattern"));
    }


    @Override
    public void execute() throws DeploymentException {
        BufferedReader br = null;
        try {
            StringBuilder pageContent = new StringBuilder();
            URL pageURL = new URL(_url);
            URLConnection uc = pageURL.openConnection();
            br = new BufferedReader(new InputStreamReader(uc.getInputStream(),"UTF8"));
            String inputLine;
            while ((inputLine = br.readLine()) != null) {
                // Lines are appended without separators, so the page becomes one line and a
                // pattern like .*Ready.* finds Ready anywhere, since the dot never has to cross a
                // line break.
                pageContent.append(inputLine);
            }
            Pattern  pattern  = Pattern.compile(_pattern);
            Matcher  matcher  = pattern.matcher(pageContent);
            // matches() needs the entire content to match; with content abcReady, the pattern
            // Ready fails while .*Ready succeeds.
            if (matcher.matches()){
                setResult("results", "true");
            } else {
                setResult("results", "false");
            }
        } catch (IOException e) {
            throw new DeploymentException(e.getMessage(), e);
        } finally {
            try {
                if (br != null) br.close();
            } catch (IOException e) {
                // A failure while closing the reader is also reported as a DeploymentException.
                throw new DeploymentException(e.getMessage(), e);
            }
        }
    }


    @Override
    public DeploymentCommand createDeployCommand() {
        return new CmdVerifyUrl();
    }
}
