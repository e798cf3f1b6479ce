#!/bin/sh
# Stand-in for the team server's custom setup (a host program, not rebuilt), as the LDAP configuration
# service runs it: from LDAPRepoto.conf beside it, it writes the servlet container's settings for the LDAP
# registry, tomcat/conf/server-LDAP<time>.xml (server.xml with a JNDI realm on the directory, the password
# masked) and tomcat/webapps/jts/WEB-INF/web-LDAP<time>.xml, and its log repotools-jts_setup.log.
cd "$(dirname "$0")" || exit 1
value() { sed -n "s/^$1=//p" LDAPRepoto.conf | sed 's/\\\(.\)/\1/g'; }
time=$(date +%Y%m%d%H%M%S)
userId=$(value registry.userAttributesMapping | sed -n 's/.*userId=\([^,]*\).*/\1/p')
realm="<Realm className=\"org.apache.catalina.realm.JNDIRealm\" connectionURL=\"$(value registry.location)\""
realm="$realm connectionName=\"$(value registry.userName)\" connectionPassword=\"***********\""
realm="$realm userBase=\"$(value registry.baseUserDN)\" userSearch=\"($userId={0})\" userSubtree=\"true\""
realm="$realm roleBase=\"$(value registry.baseGroupDN)\" roleName=\"$(value registry.groupNameAttribute)\""
realm="$realm roleSearch=\"($(value registry.membersOfGroup)={0})\" roleSubtree=\"true\"/>"
realm=$(printf '%s' "$realm" | sed 's/[&|\\]/\\&/g')
sed "s|<Realm .*/>|$realm|" tomcat/conf/server.xml > "tomcat/conf/server-LDAP$time.xml"
cp tomcat/webapps/jts/WEB-INF/web.xml "tomcat/webapps/jts/WEB-INF/web-LDAP$time.xml"
cat > repotools-jts_setup.log <<LOG
Custom setup of the team server
Settings: LDAPRepoto.conf
User registry type: $(value registry.type)
User registry location: $(value registry.location)
Written: tomcat/conf/server-LDAP$time.xml
Written: tomcat/webapps/jts/WEB-INF/web-LDAP$time.xml
The remaining setup steps are left to the user.
Setup was canceled by the user.
LOG
echo "--EOF--"
