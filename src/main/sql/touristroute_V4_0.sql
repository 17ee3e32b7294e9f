-- Travel courses: mytable holds each course (contents lists the numbered steps, each followed
-- by a "\n코스" marker as TourQuery.get_course_steps reads them), mytablelink the VisitKorea
-- content ids of its steps, and ontology the labels of the properties in the place data.

CREATE TABLE mytable (title TEXT, contents TEXT, distancetime TEXT, distance TEXT, report TEXT, firstimage TEXT, areacode TEXT, contentid TEXT);
CREATE TABLE mytablelink (responsebodyitemsitem0contentid TEXT, responsebodyitemsitem0subcontentid TEXT, responsebodyitemsitem1subcontentid TEXT, responsebodyitemsitem2subcontentid TEXT, responsebodyitemsitem3subcontentid TEXT, responsebodyitemsitem4subcontentid TEXT, responsebodyitemsitem5subcontentid TEXT, responsebodyitemsitem6subcontentid TEXT, responsebodyitemsitem7subcontentid TEXT, responsebodyitemsitem8subcontentid TEXT, responsebodyitemsitem9subcontentid TEXT);
CREATE TABLE ontology (_rdfabout TEXT, rdfslabelcomment TEXT, lang TEXT, text TEXT);

INSERT INTO mytable VALUES ('서울 궁궐과 한옥 산책', '1. 경복궁 (조선 왕조의 법궁)
코스 2. 북촌한옥마을 (전통 한옥 골목)
코스 3. 창덕궁 (유네스코 세계유산)
코스 끝', '약 4시간', '3.2km', '조선의 두 궁궐과 그 사이 한옥 골목을 걸어서 잇는 코스', '', '1', '1900001');
INSERT INTO mytable VALUES ('부산 원도심 한나절', '1. 감천문화마을 (알록달록한 산비탈 마을)
코스 2. 자갈치시장 (바닷가 수산시장)
코스 3. 용두산공원 (부산타워 전망)
코스 끝', '약 5시간', '6.8km', '산비탈 마을에서 항구 시장과 원도심 공원까지 돌아보는 코스', '', '6', '1900002');
INSERT INTO mytable VALUES ('제주 동쪽 바다와 동굴', '1. 함덕해수욕장 (맑고 얕은 바다)
코스 2. 만장굴 (세계적 규모의 용암동굴)
코스 3. 성산일출봉 (바다 위 분화구의 일출)
코스 끝', '1일', '42km', '제주 동쪽 해안을 따라 바다와 용암동굴, 분화구를 잇는 코스', '', '39', '1900003');
INSERT INTO mytablelink VALUES ('1900001', '900101', '900103', '900102', NULL, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO mytablelink VALUES ('1900002', '900107', '900112', '900108', NULL, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO mytablelink VALUES ('1900003', '900117', '900114', '900113', NULL, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO ontology VALUES ('http://data.visitkorea.or.kr/ontology/address', 'rdfs:label', 'ko', '주소');
INSERT INTO ontology VALUES ('http://data.visitkorea.or.kr/ontology/address', 'rdfs:label', 'en', 'address');
INSERT INTO ontology VALUES ('http://data.visitkorea.or.kr/ontology/address', 'rdfs:comment', 'ko', '주소 정보');
INSERT INTO ontology VALUES ('http://data.visitkorea.or.kr/ontology/tel', 'rdfs:label', 'ko', '전화번호');
INSERT INTO ontology VALUES ('http://data.visitkorea.or.kr/ontology/tel', 'rdfs:label', 'en', 'telephone');
INSERT INTO ontology VALUES ('http://data.visitkorea.or.kr/ontology/tel', 'rdfs:comment', 'ko', '전화번호 정보');
INSERT INTO ontology VALUES ('http://data.visitkorea.or.kr/ontology/useTime', 'rdfs:label', 'ko', '이용시간');
INSERT INTO ontology VALUES ('http://data.visitkorea.or.kr/ontology/useTime', 'rdfs:label', 'en', 'opening hours');
INSERT INTO ontology VALUES ('http://data.visitkorea.or.kr/ontology/useTime', 'rdfs:comment', 'ko', '이용시간 정보');
INSERT INTO ontology VALUES ('http://data.visitkorea.or.kr/ontology/homepage', 'rdfs:label', 'ko', '홈페이지');
INSERT INTO ontology VALUES ('http://data.visitkorea.or.kr/ontology/homepage', 'rdfs:label', 'en', 'homepage');
INSERT INTO ontology VALUES ('http://data.visitkorea.or.kr/ontology/homepage', 'rdfs:comment', 'ko', '홈페이지 정보');
