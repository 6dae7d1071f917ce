#!/bin/bash
# Runs the built WAR in its portal host, Apache Pluto 2.0 on Apache Tomcat 9, all fetched from
# Maven Central into target/portal. Usage: ./portal.sh start|stop (after mvn -B verify).
set -e
cd "$(dirname "$0")"
PORTAL=target/portal
TOMCAT=$PORTAL/apache-tomcat-9.0.98
PID_FILE=$PORTAL/tomcat.pid
WAR=target/hats-portlet-1.0-SNAPSHOT.war

fetch() {
    mvn -B -q dependency:copy -Dartifact="$1" -DoutputDirectory="$2"
}

install_portal() {
    mkdir -p $PORTAL/download
    fetch org.apache.tomcat:tomcat:9.0.98:zip $PORTAL/download
    fetch org.apache.portals.pluto:pluto-portal:2.0.3:war $PORTAL/download
    unzip -q -o $PORTAL/download/tomcat-9.0.98.zip -d $PORTAL
    chmod +x $TOMCAT/bin/*.sh
    for jar in org.apache.portals.pluto:pluto-container-api:2.0.3 \
               org.apache.portals.pluto:pluto-container-driver-api:2.0.3 \
               org.apache.portals.pluto:pluto-taglib:2.0.3 \
               javax.portlet:portlet-api:2.0 javax.ccpp:ccpp:1.0; do
        fetch $jar $TOMCAT/lib
    done
    rm -rf $TOMCAT/webapps/*
    mkdir -p $TOMCAT/webapps/pluto $TOMCAT/conf/Catalina/localhost
    unzip -q $PORTAL/download/pluto-portal-2.0.3.war -d $TOMCAT/webapps/pluto
    echo '<Context crossContext="true"/>' > $TOMCAT/conf/Catalina/localhost/pluto.xml
    echo '<Context crossContext="true"/>' > $TOMCAT/conf/Catalina/localhost/hats-portlet.xml
    sed -i 's#</tomcat-users>#  <role rolename="pluto"/>\n  <user username="pluto" password="pluto" roles="pluto"/>\n</tomcat-users>#' \
        $TOMCAT/conf/tomcat-users.xml
    sed -i -e 's#<Server port="8005"#<Server address="127.0.0.1" port="18005"#' \
        -e 's#<Connector port="8080"#<Connector address="127.0.0.1" port="18080"#' $TOMCAT/conf/server.xml
    sed -i 's#<render-config default="About Apache Pluto">#&\n    <page name="HostApplication" uri="/WEB-INF/themes/pluto-default-theme.jsp">\n      <portlet context="/hats-portlet" name="HatsPortlet"/>\n    </page>#' \
        $TOMCAT/webapps/pluto/WEB-INF/pluto-portal-driver-config.xml
}

case "$1" in
start)
    [ -f $WAR ] || { echo "$WAR is missing: run mvn -B verify first" >&2; exit 1; }
    [ -d $TOMCAT/webapps/pluto ] || install_portal
    rm -rf $TOMCAT/webapps/hats-portlet
    cp $WAR $TOMCAT/webapps/hats-portlet.war
    CATALINA_PID=$PID_FILE $TOMCAT/bin/catalina.sh start
    echo "http://127.0.0.1:18080/pluto/portal/HostApplication (login pluto/pluto)"
    ;;
stop)
    [ -f $PID_FILE ] || { echo "not running" >&2; exit 1; }
    kill "$(cat $PID_FILE)"
    while kill -0 "$(cat $PID_FILE)" 2>/dev/null; do sleep 1; done
    rm -f $PID_FILE
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
