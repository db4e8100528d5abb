/*
 * Builds the text of a Maven build descriptor for a generated web project from a Project model.
 * Four string fields are computed once, when the case class is constructed. Each holds either a
 * block of dependency XML or an empty string, depending on whether the model defines NoSQL, SQL, a
 * mail sender or an event bus. content then splices those blocks into a fixed template along with
 * the model's package prefix and name, and path gives the output file name.
 */
package eu.lornelia.dry.generator

/**
 * Implements ProjectFile by overriding path and content. The only input is projectModel, so
 * instances built from equal models produce identical text.
 */
case class PomXmlFile(projectModel: Project) extends ProjectFile {
  /**
   * A constant that does not depend on projectModel; the name has no directory part.
   */
  override def path: String = "pom.xml"

  /**
   * Stays empty unless projectModel.noSql is defined. Only the Option's presence is tested, never
   * its contents. The line break right after the opening quotes and the final empty margin line
   * make the block start and end with a newline, so it drops into content as whole lines.
   */
  val noSqlDependencies: String = if (projectModel.noSql.isDefined) {
    s"""
       |        <!-- NoSQL -->
       |        <dependency>
       |            <groupId>com.datastax.cassandra</groupId>
       |            <artifactId>cassandra-driver-core</artifactId>
       |            <version>2.0.1</version>
       |        </dependency>
       |""".stripMargin
  } else ""

  /**
   * Uses the same presence test on projectModel.sql and yields the SQL group: query library,
   * database driver, connection pool and migration tool. For example, with sql = Some(...) and
   * noSql = None, this block alone fills the first splice line in content, and the NoSQL field
   * adds nothing.
   */
  val sqlDependencies: String = if (projectModel.sql.isDefined) {
    s"""
       |        <!-- SQL -->
       |        <dependency>
       |            <groupId>com.typesafe.slick</groupId>
       |            <artifactId>slick_2.11</artifactId>
       |            <version>2.1.0</version>
       |        </dependency>
       |
       |        <dependency>
       |            <groupId>mysql</groupId>
       |            <artifactId>mysql-connector-java</artifactId>
       |            <version>5.1.32</version>
       |        </dependency>
       |
       |        <!-- Connection pool -->
       |        <dependency>
       |            <groupId>com.zaxxer</groupId>
       |            <artifactId>HikariCP</artifactId>
       |            <version>2.2.5</version>
       |            <scope>compile</scope>
       |        </dependency>
       |
       |        <!-- Tool for library for tracking, managing and applying database changes. -->
       |        <dependency>
       |            <groupId>org.liquibase</groupId>
       |            <artifactId>liquibase-core</artifactId>
       |            <version>2.0.5</version>
       |        </dependency>
       |""".stripMargin
  } else ""

  /**
   * Keyed on the nested Option service.mailSender. The service member is read unconditionally here
   * and again in hazelcastDependencies. Adds a compile-scope mail library plus an SMTP mock whose
   * test scope keeps it on the test classpath only.
   */
  val mailDependencies: String = if (projectModel.service.mailSender.isDefined) {
    s"""
       |        <!-- Mail -->
       |        <dependency>
       |            <groupId>org.apache.commons</groupId>
       |            <artifactId>commons-email</artifactId>
       |            <version>1.3.3</version>
       |        </dependency>
       |
       |        <!-- Mail mock dependency -->
       |        <dependency>
       |            <groupId>org.subethamail</groupId>
       |            <artifactId>subethasmtp-wiser</artifactId>
       |            <version>1.2</version>
       |            <scope>test</scope>
       |        </dependency>
       |""".stripMargin
  } else ""

  /**
   * Uses fold instead of isDefined. None returns the empty default, while Some runs the function,
   * which ignores its argument and returns the block. This literal is a plain string rather than
   * an s-string, and its indentation uses tab characters, which stripMargin keeps after the bar.
   */
  val hazelcastDependencies: String = projectModel.service._eventBus.fold(""){ _ =>
    """
      |		<!-- Hazelcast -->
      |		<dependency>
      |			<groupId>com.hazelcast</groupId>
      |			<artifactId>hazelcast</artifactId>
      |			<version>3.3</version>
      |		</dependency>
      |""".stripMargin
  }

  /**
   * A def, so the template is rebuilt on every call. Each call reads projectModel's
   * defaultPackagePrefix and name as the group and artifact identifiers. The four precomputed
   * fields are spliced in two places: the SQL and NoSQL pair after the core libraries, and the
   * mail and Hazelcast pair after the servlet API.
   */
  override def content: String =
    // stripMargin runs after interpolation but leaves the spliced blocks intact, because their
    // lines begin with whitespace followed by '<', never by a bar. In the test resource directory,
    // $$ is the s-interpolator escape for one literal dollar, so Maven receives ${basedir} and
    // ${user.name} and resolves them itself; a single $ would be read as Scala interpolation. For
    // example, with no optional features each splice line becomes an empty line inside the
    // dependencies element.
    s"""<?xml version="1.0" encoding="UTF-8"?>
        |<project xmlns="http://maven.apache.org/POM/4.0.0"
        |         xsi:schemaLocation="http://maven.apache.org/POM/4.0.0 http://maven.apache.org/maven-v4_0_0.xsd"
        |         xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
        |    <modelVersion>4.0.0</modelVersion>
        |    <groupId>${projectModel.defaultPackagePrefix}</groupId>
        |    <artifactId>${projectModel.name}</artifactId>
        |    <version>1.0.0-SNAPSHOT</version>
        |    <packaging>war</packaging>
        |
        |    <properties>
        |        <maven.compiler.source>1.8</maven.compiler.source>
        |        <maven.compiler.target>1.8</maven.compiler.target>
        |
        |        <java.version>1.8</java.version>
        |    </properties>
        |
        |    <dependencies>
        |
        |        <dependency>
        |            <groupId>eu.lornelia</groupId>
        |            <artifactId>dry</artifactId>
        |            <version>3.0.0-SNAPSHOT</version>
        |        </dependency>
        |
        |        <dependency>
        |            <groupId>org.scala-lang</groupId>
        |            <artifactId>scala-library</artifactId>
        |            <version>2.11.2</version>
        |        </dependency>
        |$sqlDependencies$noSqlDependencies
        |        <!-- REST API framework -->
        |        <dependency>
        |            <groupId>org.scalatra</groupId>
        |            <artifactId>scalatra_2.11</artifactId>
        |            <version>2.3.0</version>
        |        </dependency>
        |        <dependency>
        |            <groupId>org.scalatra</groupId>
        |            <artifactId>scalatra-json_2.11</artifactId>
        |            <version>2.3.0</version>
        |        </dependency>
        |        <dependency>
        |            <groupId>org.json4s</groupId>
        |            <artifactId>json4s-jackson_2.11</artifactId>
        |            <version>3.2.9</version>
        |        </dependency>
        |        <dependency>
        |            <groupId>cglib</groupId>
        |            <artifactId>cglib</artifactId>
        |            <version>2.2.2</version>
        |        </dependency>
        |
        |        <dependency>
        |            <groupId>javax.servlet</groupId>
        |            <artifactId>javax.servlet-api</artifactId>
        |            <version>3.1.0</version>
        |            <scope>provided</scope>
        |        </dependency>
        |$mailDependencies$hazelcastDependencies
        |        <!-- Logging -->
        |        <dependency>
        |            <groupId>org.slf4j</groupId>
        |            <artifactId>slf4j-api</artifactId>
        |            <version>1.7.5</version>
        |        </dependency>
        |        <dependency>
        |            <groupId>ch.qos.logback</groupId>
        |            <artifactId>logback-classic</artifactId>
        |            <version>1.1.2</version>
        |        </dependency>
        |
        |        <!-- TEST -->
        |
        |        <!-- LorneLia test util for testing purposes -->
        |        <dependency>
        |            <groupId>eu.lornelia</groupId>
        |            <artifactId>fabut4scala</artifactId>
        |            <version>1.0.3-RELEASE</version>
        |            <scope>test</scope>
        |        </dependency>
        |
        |    </dependencies>
        |
        |    <build>
        |
        |        <sourceDirectory>src/main/scala</sourceDirectory>
        |        <testSourceDirectory>src/test/scala</testSourceDirectory>
        |
        |        <resources>
        |            <resource>
        |                <directory>src/main/resources</directory>
        |                <filtering>false</filtering>
        |                <includes>
        |                    <include>**/*.properties</include>
        |                    <include>**/*.xml</include>
        |                    <include>**/*.jpg</include>
        |                </includes>
        |            </resource>
        |        </resources>
        |        <testResources>
        |            <testResource>
        |                <directory>/$${basedir}/config/test/$${user.name}</directory>
        |                <filtering>false</filtering>
        |                <includes>
        |                    <include>**/*.properties</include>
        |                    <include>**/*.xml</include>
        |                    <include>**/*.jpg</include>
        |                </includes>
        |            </testResource>
        |        </testResources>
        |
        |        <plugins>
        |
        |            <plugin>
        |                <!-- see http://davidb.github.com/scala-maven-plugin -->
        |                <groupId>net.alchim31.maven</groupId>
        |                <artifactId>scala-maven-plugin</artifactId>
        |                <version>3.2.0</version>
        |                <configuration>
        |                    <checkMultipleScalaVersions>false</checkMultipleScalaVersions>
        |                </configuration>
        |                <executions>
        |                    <execution>
        |                        <goals>
        |                            <goal>compile</goal>
        |                            <goal>testCompile</goal>
        |                        </goals>
        |                        <configuration>
        |                            <recompileMode>incremental</recompileMode>
        |                            <args>
        |                                <arg>-deprecation</arg>
        |                            </args>
        |                        </configuration>
        |                    </execution>
        |                </executions>
        |            </plugin>
        |
        |            <plugin>
        |                <groupId>org.apache.maven.plugins</groupId>
        |                <artifactId>maven-eclipse-plugin</artifactId>
        |                <version>2.9</version>
        |                <configuration>
        |                    <sourceIncludes>
        |                        <sourceInclude>**/*.scala</sourceInclude>
        |                    </sourceIncludes>
        |                    <buildcommands>
        |                        <buildcommand>org.scala-ide.sdt.core.scalabuilder</buildcommand>
        |                    </buildcommands>
        |                    <additionalProjectnatures>
        |                        <nature>org.scala-ide.sdt.core.scalanature</nature>
        |                    </additionalProjectnatures>
        |                </configuration>
        |            </plugin>
        |            <plugin>
        |                <groupId>org.mortbay.jetty</groupId>
        |                <artifactId>jetty-maven-plugin</artifactId>
        |            </plugin>
        |        </plugins>
        |    </build>
        |
        |    <repositories>
        |        <repository>
        |            <id>org.jboss.repository.releases</id>
        |            <name>JBoss Maven Release Repository</name>
        |            <url>https://repository.jboss.org/nexus/content/repositories/releases</url>
        |            <snapshots>
        |                <enabled>false</enabled>
        |            </snapshots>
        |        </repository>
        |        <repository>
        |            <id>thirdparty-repo</id>
        |            <url>http://maven-repo.example/repo/</url>
        |        </repository>
        |    </repositories>
        |</project>""".stripMargin
}
