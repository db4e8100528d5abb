/*
 * Generates three projects and checks what each gets written. An SQL project gets entity, table,
 * DAO, finders, Slick configuration, Liquibase change log and pom dependencies. A project with
 * enum and Long defaults gets list-valued text. A Cassandra project gets date, list, reference and
 * paged-find code, plus its configuration and properties.
 */
package eu.lornelia.dry.jobs

import eu.lornelia.dry.generator.{IntValue, LongValue, Project}
import eu.lornelia.dry.jobs.Generated._
import org.junit.Test

object SqlModel extends Project("org.example", "sql") {
  val author = sqlModel("Author")
  val authorId = author.long("id").primaryKey
  val post = sqlModel("Post")
  post.long("id").primaryKey
  /**
   * unique gives a uniqueness check before writing and a findByTitle returning Option; maxSize
   * adds a size check.
   */
  val title = post.text("title").maxSize(200).unique
  /**
   * minVal(0) gives "if (newViews < 0) throw POST_VIEWS_MIN", and the default 10 appears in the
   * no-argument constructor.
   */
  val views = post.int("views").minVal(0).default(IntValue(10))
  // indexed without unique gives a findBySlug returning a List.
  post.text("slug").indexed
  // The reference adds an authorId column of the key's type, findByAuthorId returning List, and an
  // author accessor.
  post.reference("author", authorId)
  // The index gives findByTitleViews, which returns Option because its requests include the unique
  // title.
  post.addIndex(List(title, views))
}

object TagModel extends Project("org.example", "tags") {
  val kind = enumeration("Kind").values("news", "longRead")
  val article = sqlModel("Article")
  article.long("id").primaryKey
  // A value above the Int range is written with its L suffix.
  article.long("reach").default(LongValue(5000000000L))
  // The default kind.values.head, "news", is written as Kind.NEWS.name, the upper-cased constant.
  article.enum("kind", kind).default(kind.values.head)
  /**
   * Multiple text is stored as one string, "" in the empty constructor, and split on '|' by the
   * accessor.
   */
  val tags = article.text("tags").multiple
  // equals compares the tag list joined with "|"; like("anyTags") adds one filter per value in a
  // loop.
  api("ArticleApi").find("tagged", article.query.equals("tags", tags).like("anyTags", tags)
    .optionalEquals("someTags", tags).response(tags))
}

object NoSqlModel extends Project("org.example", "nosql") {
  val visit = noSqlModel("Visit")
  // dev gets cas.url, cas.port and cas.keyspace in app.properties, with the project name nosql as
  // keyspace.
  developer("dev")
  visit.uuid("id").primaryKey
  // maxSize(300) gives a size check, and indexed gives an indices override in the DAO.
  visit.text("page").maxSize(300).indexed
  // The date is stored as bigint millis, written through long2Long(getMillis) and read with
  // getLong.
  visit.date("day")
  visit.text("tags").multiple
  val site = noSqlModel("Site")
  val siteId = site.long("id").primaryKey
  visit.reference("site", siteId)
  // optional makes origin an Option[Site], read as None when the ORIGINID column is null.
  visit.reference("origin", siteId).optional
  // The paged find loads every result, then applies drop(from).take(maxRowCount).
  api("VisitApi").pagedFind("pagedVisits", visit.query.response(visit.primaryKeys.head))
}

class PersistenceTest {

  @Test
  def sqlModelGetsEntityTableDaoAndChangeLog(): Unit = {
    SqlModel.generate()

    val persistence = "src/main/scala/org/example/sql/persistence"
    // Entity fields are private vars with an underscore prefix, in declaration order, with the
    // authorId reference last.
    assertContains(s"$persistence/PostDao.scala",
      "case class Post(private var _id: Long, private var _title: String, private var _views: Int, private var _slug: String, private var _authorId: Long)",
      "if (TableQuery[Posts].filter(_.title === newTitle).exists.run) throw POST_TITLE_IS_NOT_UNIQUE",
      "if (newTitle.size > 200) throw POST_TITLE_MAX_SIZE",
      "if (newViews < 0) throw POST_VIEWS_MIN",
      """def this() = this(0L, "", 10, "", 0L)""",
      "def author(implicit session: SlickSession): Author",
      """class Posts(tag: Tag) extends Table[Post](tag, "Post")""",
      """def authorId = column[Long]("authorId")""",
      "class PostDao extends GenericSlickDao[Post]",
      "def findByTitle(title: String)(implicit session: SlickSession): Option[Post]",
      "def findBySlug(slug: String)(implicit session: SlickSession): List[Post]",
      "def findByAuthorId(authorId: Long)(implicit session: SlickSession): List[Post]",
      "def findByTitleViews(title: String, views: Int)(implicit session: SlickSession): Option[Post]",
      "object POST_TITLE_IS_NOT_UNIQUE extends DataConstraintException(\"POST_TITLE_IS_NOT_UNIQUE\")")
    assertContains(s"$persistence/GenericSlickDao.scala", "GenericSlickDao")
    // The Slick configuration creates one DAO per model.
    assertContains(s"$persistence/SlickPersistenceConfiguration.scala",
      "val authorDao: AuthorDao = new AuthorDao", "val postDao: PostDao = new PostDao")
    // The change log has the table, the typed columns, the unique constraint on title and the
    // foreign key from authorId to Author.id.
    assertContains("src/main/resources/META-INF/db/db-changelog.xml",
      """<createTable tableName="Post">""",
      """<column name="title" type="VARCHAR(200)">""",
      """<column name="views" type="INT">""",
      """<addUniqueConstraint tableName="Post" columnNames="title">""",
      """baseTableName="Post" baseColumnNames="authorId"""",
      """referencedTableName="Author" referencedColumnNames="id"""")
    // An SQL model adds the Slick, MySQL connector and Liquibase dependencies to the pom.
    assertContains("pom.xml", "<artifactId>slick_2.11</artifactId>", "<artifactId>mysql-connector-java</artifactId>",
      "<artifactId>liquibase-core</artifactId>")
  }

  @Test
  def sqlListColumnsAndDefaultsAreWrittenAsScalaValues(): Unit = {
    TagModel.generate()

    // Constructor defaults: 0L for the key, 5000000000L for reach, the enum name for kind and ""
    // for the tag list.
    assertContains("src/main/scala/org/example/tags/persistence/ArticleDao.scala",
      """def this() = this(0L, 5000000000L, Kind.NEWS.name, "")""",
      "def tags: List[String] = if (_tags.isEmpty) Nil else _tags.split('|').toList",
      "query = query.filter(_.tags === tags.mkString(\"|\"))\n",
      "for (value <- anyTags)\n",
      "query = query.filter(_.tags === someTags.map(value => value.mkString(\"|\")).get)\n")
  }

  @Test
  def noSqlModelGetsCassandraDaoAndConfiguration(): Unit = {
    NoSqlModel.generate()

    val persistence = "src/main/scala/org/example/nosql/persistence"
    // The table name is the model name plus "s", and each column line pairs a constant with its
    // DataType.
    assertContains(s"$persistence/VisitDao.scala",
      "class VisitDao extends GenericCassandraDao[Visit]",
      "CREATE TABLE IF NOT EXISTS Visits (",
      """"%s %s,".format(Visit.ID, DataType.uuid) +""",
      """"%s %s,".format(Visit.PAGE, DataType.text) +""",
      """"%s %s,".format(Visit.DAY, DataType.bigint) +""",
      "INSERT INTO Visits (",
      "row.getLong(Visit.DAY)",
      "long2Long(entity.day.getMillis)",
      "if (newPage.size > 300) throw VISIT_PAGE_MAX_SIZE",
      "override protected def indices(): List[String]",
      "def tags: List[String] = if (_tags.isEmpty) Nil else _tags.split('|').toList",
      "row.getString(Visit.TAGS)",
      """"%s %s,".format(Visit.TAGS, DataType.text) +""",
      "entity.tags.mkString(\"|\")",
      """def site(implicit session: CassandraSession): Site = new Site(session.execute(QueryBuilder.select().all().from("Sites")
      .where(QueryBuilder.eq(Site.ID, siteId)))""",
      """def origin(implicit session: CassandraSession): Option[Site] = originId.map(id => new Site(session.execute(QueryBuilder.select().all().from("Sites")
      .where(QueryBuilder.eq(Site.ID, id)))""",
      "if (row.isNull(Visit.ORIGINID)) None else Some(row.getLong(Visit.ORIGINID))",
      "resultsAsList(query).drop(from).take(maxRowCount)")
    assertContains(s"$persistence/GenericCassandraDao.scala", "abstract class GenericCassandraDao")
    // The Cassandra configuration creates each DAO and calls init on it with the session.
    assertContains(s"$persistence/CassandraPersistenceConfiguration.scala",
      "trait CassandraPersistenceConfiguration", "val visitDao: VisitDao = new VisitDao", "visitDao.init(cassandraDbSession)")
    assertContains("config/main/dev/app.properties", "cas.url=", "cas.port=", "cas.keyspace=nosql")
    assertContains("pom.xml", "<artifactId>cassandra-driver-core</artifactId>")
  }
}
